package run.halo.app.ecommerce.model;

import java.util.LinkedHashMap;

/**
 * The settings of a fulfilment method, kept as a JSON object.
 */
public class FulfillmentMethodConfig extends LinkedHashMap<String, Object> {
}
