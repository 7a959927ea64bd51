package run.halo.app.ecommerce.entity;

/**
 * The kinds of downloadable resource an order can deliver.
 */
public final class DigitalResource {

    private DigitalResource() {
    }

    public enum ResourceType {
        ATTACHMENT,
        STATIC_URL
    }
}
