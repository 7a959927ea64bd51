/*
 * Reactive access to specification templates, with a lookup by exact name.
 */
package run.halo.app.ecommerce.repository;

import org.springframework.data.r2dbc.repository.R2dbcRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.ProductSpecTemplate;

@Repository
public interface ProductSpecTemplateRepository extends R2dbcRepository<ProductSpecTemplate, Long> {

    Mono<ProductSpecTemplate> findByName(String name);
}
