package run.halo.app.ecommerce.model;

import java.util.Map;

/**
 * A CDK delivery: codes come from a remote endpoint called with the given method and headers.
 */
public record CdkDeliveryConfig(String remoteUrl, String method, Map<String, String> headers) {
}
