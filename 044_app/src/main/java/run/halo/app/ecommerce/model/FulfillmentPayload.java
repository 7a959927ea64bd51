package run.halo.app.ecommerce.model;

import java.util.LinkedHashMap;

/**
 * The data a fulfilment carries (for example delivered codes or tracking), kept as a JSON object.
 */
public class FulfillmentPayload extends LinkedHashMap<String, Object> {
}
