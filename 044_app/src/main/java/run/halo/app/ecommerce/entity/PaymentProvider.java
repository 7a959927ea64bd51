package run.halo.app.ecommerce.entity;

/**
 * The payment gateway a payment method or session goes through; payment method provider beans
 * are looked up by this name.
 */
public enum PaymentProvider {
    MANUAL
}
