package run.halo.app.ecommerce.model;

import java.util.LinkedHashMap;

/**
 * The settings of a virtual delivery (for example CDK) configuration, kept as a JSON object.
 */
public class VirtualDeliveryConfigData extends LinkedHashMap<String, Object> {
}
