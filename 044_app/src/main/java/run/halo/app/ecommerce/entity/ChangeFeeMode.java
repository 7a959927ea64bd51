package run.halo.app.ecommerce.entity;

/**
 * How a plan change is charged.
 */
public enum ChangeFeeMode {
    FREE,
    FIXED_FEE,
    PRORATED
}
