package run.halo.app.ecommerce.entity;

/**
 * Whether a plan change moves up, down or sideways between tiers.
 */
public enum ChangeDirection {
    UPGRADE,
    DOWNGRADE,
    LATERAL;

    public boolean isDowngrade() {
        return this == DOWNGRADE;
    }
}
