package run.halo.app.ecommerce.fulfillment;

/**
 * Who carries out a fulfilment.
 */
public enum FulfillmentProvider {
    MANUAL
}
