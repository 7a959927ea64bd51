package run.halo.app.ecommerce.model;

/**
 * The "shop" group of the host's system settings.
 */
public record ShopSystemSetting(Boolean disabled) {
}
