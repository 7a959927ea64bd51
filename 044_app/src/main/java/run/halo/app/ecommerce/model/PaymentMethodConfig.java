package run.halo.app.ecommerce.model;

import java.util.LinkedHashMap;

/**
 * The settings of a payment method (gateway credentials and options), kept as a JSON object.
 */
public class PaymentMethodConfig extends LinkedHashMap<String, Object> {
}
