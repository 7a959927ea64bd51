package run.halo.app.ecommerce.entity;

/**
 * What a fulfilment delivers.
 */
public enum FulfillmentType {
    PHYSICAL,
    VIRTUAL
}
