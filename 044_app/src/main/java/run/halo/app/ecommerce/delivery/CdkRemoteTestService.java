package run.halo.app.ecommerce.delivery;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.model.CdkDeliveryConfig;
import run.halo.app.ecommerce.model.CdkRemoteTestResponse;

/**
 * Calls a CDK delivery's remote endpoint once, so an admin can check it before saving.
 */
public interface CdkRemoteTestService {

    Mono<CdkRemoteTestResponse> test(CdkDeliveryConfig config);
}
