package run.halo.app.ecommerce.model;

import java.time.Instant;

import lombok.Builder;

/**
 * A delivered code as the buyer sees it.
 */
@Builder
public record CdkUcResponse(
    String code,
    String secret,
    String status,
    Instant soldAt,
    Instant expireAt,
    String remark) {
}
