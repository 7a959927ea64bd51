/*
 * Reactive R2DBC access to virtual delivery configs. Configs are found per product variant, per
 * variant and delivery type, or per product.
 */
package run.halo.app.ecommerce.repository;

import org.springframework.data.r2dbc.repository.Query;
import org.springframework.data.r2dbc.repository.R2dbcRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.VirtualDeliveryConfig;

@Repository
public interface VirtualDeliveryConfigRepository
    extends R2dbcRepository<VirtualDeliveryConfig, Long> {

    /**
     * Joins product_variants to filter on product_id, returning the configs of every variant of
     * the product.
     */
    @Query("""
        SELECT config.* FROM virtual_delivery_configs config
        JOIN product_variants variant ON variant.id = config.product_variant_id
        WHERE variant.product_id = :productId
        """)
    Flux<VirtualDeliveryConfig> findByProductId(Long productId);

    Flux<VirtualDeliveryConfig> findByProductVariantId(Long productVariantId);

    Mono<VirtualDeliveryConfig> findByProductVariantIdAndDeliveryType(Long productVariantId,
        VirtualDeliveryConfig.DeliveryType deliveryType);
}
