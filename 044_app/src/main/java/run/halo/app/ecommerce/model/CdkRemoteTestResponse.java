package run.halo.app.ecommerce.model;

import lombok.Builder;

/**
 * The result of calling a remote CDK endpoint once.
 */
@Builder
public record CdkRemoteTestResponse(
    boolean success,
    Integer statusCode,
    String message) {
}
