package run.halo.app.ecommerce.model;

/**
 * Where a checkout starts: the cart, or a buy-now of one variant.
 */
public enum CheckoutSource {
    CART,
    BUY_NOW
}
