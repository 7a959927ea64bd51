/*
 * Declares the reactive operations on virtual delivery configs. Configs can be created, updated,
 * deleted and fetched by id. They can also be listed by product variant, by product, or all at
 * once, and looked up singly by product variant together with delivery type. Single results come
 * back as Mono and listings as Flux.
 */
package run.halo.app.ecommerce.service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.VirtualDeliveryConfig;
import run.halo.app.ecommerce.model.VirtualDeliveryConfigRequest;
import run.halo.app.ecommerce.model.VirtualDeliveryConfigResponse;

/**
 * Service interface for virtual delivery config management.
 */
public interface VirtualDeliveryConfigService {

    Mono<VirtualDeliveryConfigResponse> create(VirtualDeliveryConfigRequest request);

    Mono<VirtualDeliveryConfigResponse> update(Long id, VirtualDeliveryConfigRequest request);

    Mono<Void> delete(Long id);

    Mono<VirtualDeliveryConfigResponse> getById(Long id);

    Flux<VirtualDeliveryConfigResponse> listByProductVariantId(Long productVariantId);

    Mono<VirtualDeliveryConfigResponse> getByProductVariantIdAndDeliveryType(
        Long productVariantId, VirtualDeliveryConfig.DeliveryType deliveryType);

    Flux<VirtualDeliveryConfigResponse> listAll();

    Flux<VirtualDeliveryConfigResponse> listByProductId(Long productId);

}
