/*
 * Manages virtual delivery configs, each tied to a product variant and a delivery type, as a
 * reactive CRUD service over VirtualDeliveryConfigRepository. Create and update first run
 * validateRequest, then build or modify the entity only after validation completes, save it, and
 * turn a DuplicateKeyException from the store into a ServerWebInputException that names the
 * variant and delivery type. Update and delete signal a 404 ResponseStatusException for an unknown
 * id, while the read methods just return empty results. Every result is converted with
 * VirtualDeliveryConfigResponse.fromEntity, and listing by product first checks ProductRepository
 * for the product.
 */
package run.halo.app.ecommerce.service.impl;

import lombok.RequiredArgsConstructor;

import org.springframework.dao.DuplicateKeyException;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;
import org.springframework.web.server.ServerWebInputException;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.VirtualDeliveryConfig;
import run.halo.app.ecommerce.model.VirtualDeliveryConfigColumn;
import run.halo.app.ecommerce.model.VirtualDeliveryConfigRequest;
import run.halo.app.ecommerce.model.VirtualDeliveryConfigResponse;
import run.halo.app.ecommerce.repository.ProductRepository;
import run.halo.app.ecommerce.repository.VirtualDeliveryConfigRepository;
import run.halo.app.ecommerce.service.VirtualDeliveryConfigService;
import run.halo.app.infra.exception.NotFoundException;

@Service
@RequiredArgsConstructor
class VirtualDeliveryConfigServiceImpl implements VirtualDeliveryConfigService {

    private final VirtualDeliveryConfigRepository repository;
    private final ProductRepository productRepository;

    @Override
    public Mono<VirtualDeliveryConfigResponse> create(VirtualDeliveryConfigRequest request) {
        // validateRequest completes empty on success, so then() only subscribes to the deferred
        // save after all checks pass. The defer is required: without it the builder would run
        // while the pipeline is assembled, and a null request would throw a NullPointerException
        // instead of the intended input error.
        return validateRequest(request)
            .then(Mono.defer(() -> {
                var config = VirtualDeliveryConfig.builder()
                    .productVariantId(request.getProductVariantId())
                    .deliveryType(request.getDeliveryType())
                    .isEnabled(request.getIsEnabled())
                    .config(VirtualDeliveryConfigColumn.create(request.getConfig()))
                    .build();

                // Only DuplicateKeyException is remapped, to a client input error naming the
                // conflicting variant and type; other save errors pass through unchanged.
                return repository.save(config)
                    .onErrorMap(DuplicateKeyException.class,
                        e -> new ServerWebInputException(
                            "Virtual delivery config already exists for product variant "
                                + request.getProductVariantId() + " with delivery type "
                                + request.getDeliveryType()
                        ))
                    .map(VirtualDeliveryConfigResponse::fromEntity);
            }));
    }

    @Override
    public Mono<VirtualDeliveryConfigResponse> update(Long id,
        VirtualDeliveryConfigRequest request) {
        // Validation runs before the lookup, so an invalid request is rejected even when the id
        // does not exist. A missing id becomes a 404, and every field is then overwritten from the
        // request, including variant id and delivery type, so a config can be moved to another
        // pair; isEnabled and config are copied even when null.
        return validateRequest(request)
            .then(Mono.defer(() -> repository.findById(id)
                .switchIfEmpty(Mono.error(
                    new ResponseStatusException(HttpStatus.NOT_FOUND,
                        "Virtual delivery config not found: " + id)))
                .map(existing -> {
                    existing.setProductVariantId(request.getProductVariantId());
                    existing.setDeliveryType(request.getDeliveryType());
                    existing.setIsEnabled(request.getIsEnabled());
                    existing.setConfig(VirtualDeliveryConfigColumn.create(request.getConfig()));
                    return existing;
                })
                .flatMap(repository::save)
                .onErrorMap(DuplicateKeyException.class,
                    e -> new ServerWebInputException(
                        "Virtual delivery config already exists for product variant "
                            + request.getProductVariantId() + " with delivery type "
                            + request.getDeliveryType()
                    ))
                .map(VirtualDeliveryConfigResponse::fromEntity)));
    }

    @Override
    public Mono<Void> delete(Long id) {
        // Checks existence first so that deleting an unknown id fails with 404 instead of
        // completing silently.
        return repository.existsById(id)
            .flatMap(exists -> {
                if (!exists) {
                    return Mono.error(
                        new ResponseStatusException(HttpStatus.NOT_FOUND,
                            "Virtual delivery config not found: " + id));
                }
                return repository.deleteById(id);
            });
    }

    @Override
    public Mono<VirtualDeliveryConfigResponse> getById(Long id) {
        // Yields an empty Mono for an unknown id; unlike update and delete, it signals no error.
        return repository.findById(id)
            .map(VirtualDeliveryConfigResponse::fromEntity);
    }

    @Override
    public Flux<VirtualDeliveryConfigResponse> listByProductVariantId(Long productVariantId) {
        return repository.findByProductVariantId(productVariantId)
            .map(VirtualDeliveryConfigResponse::fromEntity);
    }

    @Override
    public Mono<VirtualDeliveryConfigResponse> getByProductVariantIdAndDeliveryType(
        Long productVariantId, VirtualDeliveryConfig.DeliveryType deliveryType) {
        return repository.findByProductVariantIdAndDeliveryType(productVariantId, deliveryType)
            .map(VirtualDeliveryConfigResponse::fromEntity);
    }

    @Override
    public Flux<VirtualDeliveryConfigResponse> listAll() {
        return repository.findAll()
            .map(VirtualDeliveryConfigResponse::fromEntity);
    }

    @Override
    public Flux<VirtualDeliveryConfigResponse> listByProductId(Long productId) {
        // An unknown product fails with NotFoundException and a message key, while a known product
        // with no configs gives an empty Flux.
        return productRepository.existsById(productId)
            .flatMapMany(exists -> exists
                ? repository.findByProductId(productId)
                .map(VirtualDeliveryConfigResponse::fromEntity)
                : Flux.error(new NotFoundException(
                "problemDetail.ecommerce.product.notFound",
                null,
                "Product not found"
            )));
    }

    /**
     * Checks in order: null request, then variant id, then delivery type, and reports only the
     * first failure. isEnabled and config are not checked.
     */
    private Mono<Void> validateRequest(VirtualDeliveryConfigRequest request) {
        if (request == null) {
            return Mono.error(
                new ServerWebInputException("Virtual delivery config request is empty"));
        }
        if (request.getProductVariantId() == null) {
            return Mono.error(
                new ServerWebInputException("Product variant ID is required"));
        }
        if (request.getDeliveryType() == null) {
            return Mono.error(
                new ServerWebInputException("Delivery type is required"));
        }
        return Mono.empty();
    }
}
