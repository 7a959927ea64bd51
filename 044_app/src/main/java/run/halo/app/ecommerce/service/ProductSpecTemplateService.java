/*
 * Declares create, update, delete, lookup and keyword paging for specification templates, all
 * reactive. It also declares upsertFromProductSpec, which takes a product's specification
 * definitions and completes with no value.
 */
package run.halo.app.ecommerce.service;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Product.SpecDefinition;
import run.halo.app.ecommerce.model.ProductSpecTemplateRequest;
import run.halo.app.ecommerce.model.ProductSpecTemplateResponse;

/**
 * Reusable specification templates, also filled from the specifications products use.
 */
public interface ProductSpecTemplateService {

    Mono<ProductSpecTemplateResponse> create(ProductSpecTemplateRequest request);

    Mono<ProductSpecTemplateResponse> update(Long id, ProductSpecTemplateRequest request);

    Mono<Void> delete(Long id);

    Mono<ProductSpecTemplateResponse> getById(Long id);

    Mono<Page<ProductSpecTemplateResponse>> pageBy(String keyword, Pageable pageable);

    Mono<Void> upsertFromProductSpec(List<SpecDefinition> specDefinitions);
}
