/*
 * Serves the console HTTP API for products in the shop, from paged listing and single reads to
 * full create and update, five partial updates and delete. Every write handler binds and validates
 * a body, checks business rules, and then writes the product row and its child rows inside a
 * transaction built from the shared transaction manager. After a write succeeds it publishes a
 * product event, may upsert spec templates outside the transaction, and re-reads the product
 * through ProductConsoleService so the response shows the stored state. The full create and update
 * replace description, images and variants together. The partial routes each touch only their own
 * columns or child rows.
 */
package run.halo.app.ecommerce.router.console;

import static org.springdoc.core.fn.builders.apiresponse.Builder.responseBuilder;
import static org.springdoc.core.fn.builders.content.Builder.contentBuilder;
import static org.springdoc.core.fn.builders.parameter.Builder.parameterBuilder;
import static org.springdoc.core.fn.builders.requestbody.Builder.requestBodyBuilder;
import static org.springdoc.core.fn.builders.schema.Builder.schemaBuilder;
import static org.springframework.web.reactive.function.server.ServerResponse.ok;

import io.swagger.v3.oas.annotations.enums.ParameterIn;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.RequiredArgsConstructor;

import org.springdoc.core.fn.builders.operation.Builder;
import org.springdoc.webflux.core.fn.SpringdocRouteBuilder;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.r2dbc.core.R2dbcEntityTemplate;
import org.springframework.data.relational.core.query.Criteria;
import org.springframework.data.relational.core.query.Query;
import org.springframework.data.relational.core.query.Update;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.transaction.ReactiveTransactionManager;
import org.springframework.transaction.reactive.TransactionalOperator;
import org.springframework.util.StringUtils;
import org.springframework.validation.Validator;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.core.extension.endpoint.CustomEndpoint;
import run.halo.app.ecommerce.config.DefaultJsonColumn;
import run.halo.app.ecommerce.entity.Product;
import run.halo.app.ecommerce.entity.Product.ProductType;
import run.halo.app.ecommerce.entity.ProductDescription;
import run.halo.app.ecommerce.entity.ProductImage;
import run.halo.app.ecommerce.entity.ProductVariant;
import run.halo.app.ecommerce.entity.ProductVariant.ProductVariantStatus;
import run.halo.app.ecommerce.event.ProductDeletedEvent;
import run.halo.app.ecommerce.event.ProductUpdatedEvent;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.exception.DeleteConstraintException;
import run.halo.app.ecommerce.model.ProductBasicInfoRequest;
import run.halo.app.ecommerce.model.ProductContentRequest;
import run.halo.app.ecommerce.model.ProductExternalLinkRequest;
import run.halo.app.ecommerce.model.ProductRequest;
import run.halo.app.ecommerce.model.ProductResponse;
import run.halo.app.ecommerce.model.ProductSpecificationsRequest;
import run.halo.app.ecommerce.model.ProductStatusRequest;
import run.halo.app.ecommerce.model.SpecDefinitionPayload;
import run.halo.app.ecommerce.model.SpecDefinitions;
import run.halo.app.ecommerce.model.SpecValuePayload;
import run.halo.app.ecommerce.model.SpecValues;
import run.halo.app.ecommerce.repository.ProductCategoryRepository;
import run.halo.app.ecommerce.repository.ProductDescriptionRepository;
import run.halo.app.ecommerce.repository.ProductImageRepository;
import run.halo.app.ecommerce.repository.ProductRepository;
import run.halo.app.ecommerce.repository.ProductVariantRepository;
import run.halo.app.ecommerce.service.ProductConsoleService;
import run.halo.app.ecommerce.service.ProductConsoleService.ProductConsoleQuery;
import run.halo.app.ecommerce.service.ProductPriceRangeService;
import run.halo.app.ecommerce.service.ProductSpecTemplateService;
import run.halo.app.ecommerce.util.BindUtils;
import run.halo.app.ecommerce.util.PageableUtils;
import run.halo.app.ecommerce.util.ProductPermalinks;
import run.halo.app.extension.GroupVersion;
import run.halo.app.infra.exception.NotFoundException;
import run.halo.app.infra.exception.RequestBodyValidationException;

/**
 * Console router for ecommerce product management.
 *
 * <p>Uses {@link RouterFunction} with Springdoc {@link Builder} for OpenAPI
 * generation. Each route delegates to a dedicated handler method.</p>
 *
 * <p>Provides CRUD operations for products and their descriptions, images and
 * variants.</p>
 */
@Component
@RequiredArgsConstructor
class ProductConsoleRouter implements CustomEndpoint {

    /**
     * OpenAPI tag shared by every operation registered in endpoint(), so the generated docs group
     * them together.
     */
    private static final String TAG = "EcommerceProductConsole";

    /**
     * Upper bound on variants whose status is not ARCHIVED in one request; validateVariants
     * ignores archived payloads when counting, so a request may carry more rows than this in
     * total.
     */
    private static final int MAX_PRODUCT_VARIANTS = 500;
    /**
     * Longest accepted image URL, in characters, enforced by validateImageUrls on the content
     * route; blank entries are not measured.
     */
    private static final int MAX_IMAGE_URL_LENGTH = 512;
    private final ProductRepository productRepository;

    private final ProductCategoryRepository productCategoryRepository;

    private final ProductDescriptionRepository productDescriptionRepository;

    private final ProductImageRepository productImageRepository;

    private final ProductVariantRepository productVariantRepository;

    private final ProductPriceRangeService productPriceRangeService;

    /**
     * Each write path builds its own TransactionalOperator from this manager, so every request
     * runs in a separate transaction.
     */
    private final ReactiveTransactionManager txManager;

    /**
     * Used for listing and for every post-write re-read, so responses come from the service's view
     * rather than from the entity just saved.
     */
    private final ProductConsoleService productConsoleService;

    /**
     * Receives product spec definitions after the product transaction so template failures do not
     * roll back product writes.
     */
    private final ProductSpecTemplateService templateService;

    /**
     * Used for column-level updates and bulk variant status changes, where the repositories'
     * whole-entity save would not fit.
     */
    private final R2dbcEntityTemplate entityTemplate;

    /**
     * Validates the bound list query and every bound request body; any errors become
     * RequestBodyValidationException.
     */
    private final Validator validator;

    /**
     * Publishes ProductUpdatedEvent after successful writes and ProductDeletedEvent after a
     * delete.
     */
    private final ApplicationEventPublisher eventPublisher;

    /**
     * Registers ten routes; each builder lambda only shapes the OpenAPI description, while the
     * method reference is what handles the request.
     */
    @Override
    public RouterFunction<ServerResponse> endpoint() {
        return SpringdocRouteBuilder.route()
            .GET("products", this::listProducts, builder -> {
                builder.operationId("listEcommerceProducts")
                    .description("List products.")
                    .tag(TAG)
                    .response(responseBuilder().implementation(ProductConsolePage.class));
                // Adds the paging and sort query parameters to the docs; the list handler resolves
                // the same parameters at run time through PageableUtils.
                PageableUtils.buildParameters(builder);
                // Documents the filter parameters that the list handler binds into
                // ProductConsoleQuery.
                ProductConsoleQuery.buildParameters(builder);
            })
            .GET("products/{id}", this::getProduct, builder -> builder.operationId(
                    "getEcommerceProduct")
                .description("Get a single product by ID.")
                .tag(TAG)
                .parameter(parameterBuilder().name("id")
                    .in(ParameterIn.PATH)
                    .required(true)
                    .implementation(Long.class))
                .response(responseBuilder().implementation(ProductResponse.class))
            )
            .POST("products", this::createProduct, builder -> builder.operationId(
                    "createEcommerceProduct")
                .description("Create a new product.")
                .tag(TAG)
                .requestBody(requestBodyBuilder().required(true)
                    .content(
                        contentBuilder().mediaType(MediaType.APPLICATION_JSON_VALUE)
                            .schema(schemaBuilder().implementation(ProductRequest.class))))
                .response(responseBuilder().implementation(ProductResponse.class))
            )
            .PUT("products/{id}", this::updateProduct, builder -> builder.operationId(
                    "updateEcommerceProduct")
                .description("Update an existing product.")
                .tag(TAG)
                .parameter(parameterBuilder().in(ParameterIn.PATH)
                    .name("id")
                    .required(true)
                    .implementation(Long.class))
                .requestBody(requestBodyBuilder().required(true)
                    .content(
                        contentBuilder().mediaType(MediaType.APPLICATION_JSON_VALUE)
                            .schema(schemaBuilder().implementation(ProductRequest.class))))
                .response(responseBuilder().implementation(ProductResponse.class))
            )
            .PUT("products/{id}/basic-info", this::updateBasicInfo,
                builder -> builder.operationId("updateEcommerceProductBasicInfo")
                    .description("Update product basic-info independently.")
                    .tag(TAG)
                    .parameter(parameterBuilder().in(ParameterIn.PATH)
                        .name("id")
                        .required(true)
                        .implementation(Long.class))
                    .requestBody(requestBodyBuilder().required(true)
                        .content(
                            contentBuilder().mediaType(MediaType.APPLICATION_JSON_VALUE)
                                .schema(schemaBuilder().implementation(
                                    ProductBasicInfoRequest.class))))
                    .response(responseBuilder().implementation(ProductResponse.class))
            )
            .PUT("products/{id}/content", this::updateContent,
                builder -> builder.operationId("updateEcommerceProductContent")
                    .description("Update product content independently.")
                    .tag(TAG)
                    .parameter(parameterBuilder().in(ParameterIn.PATH)
                        .name("id")
                        .required(true)
                        .implementation(Long.class))
                    .requestBody(requestBodyBuilder().required(true)
                        .content(
                            contentBuilder().mediaType(MediaType.APPLICATION_JSON_VALUE)
                                .schema(schemaBuilder().implementation(
                                    ProductContentRequest.class))))
                    .response(responseBuilder().implementation(ProductResponse.class))
            )
            .PUT("products/{id}/specifications", this::updateSpecifications,
                builder -> builder.operationId("updateEcommerceProductSpecifications")
                    .description("Update product specifications independently.")
                    .tag(TAG)
                    .parameter(parameterBuilder().in(ParameterIn.PATH)
                        .name("id")
                        .required(true)
                        .implementation(Long.class))
                    .requestBody(requestBodyBuilder().required(true)
                        .content(
                            contentBuilder().mediaType(MediaType.APPLICATION_JSON_VALUE)
                                .schema(schemaBuilder().implementation(
                                    ProductSpecificationsRequest.class))))
                    .response(responseBuilder().implementation(ProductResponse.class))
            )
            .PUT("products/{id}/external-link", this::updateExternalLink,
                builder -> builder.operationId("updateEcommerceProductExternalLink")
                    .description("Update product external-link independently.")
                    .tag(TAG)
                    .parameter(parameterBuilder().in(ParameterIn.PATH)
                        .name("id")
                        .required(true)
                        .implementation(Long.class))
                    .requestBody(requestBodyBuilder().required(true)
                        .content(
                            contentBuilder().mediaType(MediaType.APPLICATION_JSON_VALUE)
                                .schema(schemaBuilder().implementation(
                                    ProductExternalLinkRequest.class))))
                    .response(responseBuilder().implementation(ProductResponse.class))
            )
            .PUT("products/{id}/status", this::updateStatus,
                builder -> builder.operationId("updateEcommerceProductStatus")
                    .description("Update product status independently.")
                    .tag(TAG)
                    .parameter(parameterBuilder().in(ParameterIn.PATH)
                        .name("id")
                        .required(true)
                        .implementation(Long.class))
                    .requestBody(requestBodyBuilder().required(true)
                        .content(
                            contentBuilder().mediaType(MediaType.APPLICATION_JSON_VALUE)
                                .schema(schemaBuilder().implementation(ProductStatusRequest.class))))
                    .response(responseBuilder().implementation(ProductResponse.class))
            )
            .DELETE("products/{id}", this::deleteProduct, builder -> builder.operationId(
                    "deleteEcommerceProduct")
                .description("Delete a product and its related resources.")
                .tag(TAG)
                .parameter(parameterBuilder().name("id")
                    .in(ParameterIn.PATH)
                    .required(true)
                    .implementation(Long.class))
                .response(responseBuilder().implementation(Void.class))
            )
            .build();
    }

    /**
     * Places the routes under this API group and version, which is why the handler Javadocs show
     * paths starting with /apis/console.api.ecommerce.halo.run/v1alpha1.
     */
    @Override
    public GroupVersion groupVersion() {
        return GroupVersion.parseAPIVersion("console.api.ecommerce.halo.run/v1alpha1");
    }

    /**
     * List products with optional filtering.
     *
     * <p>GET /apis/console.api.ecommerce.halo.run/v1alpha1/products</p>
     *
     * @param serverRequest server request
     * @return paged product list
     */
    private Mono<ServerResponse> listProducts(ServerRequest serverRequest) {
        // Binds query parameters into ProductConsoleQuery, rejects it if validation fails, then
        // queries with the resolved page; nothing runs until the response body is subscribed.
        Mono<Page<ProductResponse>> queryProducts =
            serverRequest.bind(ProductConsoleQuery.class)
                .flatMap(query -> {
                    // Validation happens after binding, so type conversion problems and constraint
                    // violations surface through different paths.
                    var errors = validator.validateObject(query);
                    if (errors.hasErrors()) {
                        return Mono.error(new RequestBodyValidationException(errors));
                    }
                    return Mono.just(query);
                })
                .flatMap(query -> {
                    // The id-descending sort is handed to PageableUtils together with the
                    // exchange; how it combines with any sort in the request is decided there.
                    Pageable pageable = PageableUtils.resolvePageable(serverRequest.exchange(),
                        Sort.by("id").descending());
                    return productConsoleService.query(query, pageable);
                });

        // The anonymous ParameterizedTypeReference keeps the generic Page element type so the JSON
        // writer serializes ProductResponse items.
        return ok().body(queryProducts, new ParameterizedTypeReference<Page<ProductResponse>>() {
        });
    }

    /**
     * Get a single product by ID.
     *
     * <p>GET /apis/console.api.ecommerce.halo.run/v1alpha1/products/{id}</p>
     */
    private Mono<ServerResponse> getProduct(ServerRequest request) {
        // parseId throws BadRequestException directly for a non-numeric id, before any reactive
        // pipeline is built.
        long id = parseId(request);
        Mono<ProductResponse> getProduct = productConsoleService.getById(id);
        return ok().body(getProduct, ProductResponse.class);
    }

    /**
     * Create a new product.
     *
     * <p>POST /apis/console.api.ecommerce.halo.run/v1alpha1/products</p>
     */
    private Mono<ServerResponse> createProduct(ServerRequest request) {
        // Binds and validates the body, runs the create flow, and answers 201 Created with the
        // re-read product.
        return readDomainRequest(request, ProductRequest.class)
            .flatMap(body -> createProduct(body)
                .flatMap(response -> ServerResponse.status(HttpStatus.CREATED)
                    .contentType(MediaType.APPLICATION_JSON)
                    .bodyValue(response)));
    }

    /**
     * Create a new product aggregate.
     *
     * @param requestModel product create request
     * @return created product response
     */
    private Mono<ProductResponse> createProduct(ProductRequest requestModel) {
        // Reject invalid inputs early so callers receive HTTP 400 instead of a transaction failure.
        validateRequest(requestModel);
        // The normalized handle can be null; later steps treat null as "no handle", so uniqueness
        // checking is skipped for it.
        String handle = ProductPermalinks.normalize(requestModel.handle());
        // Deferring keeps entity building and the transaction pipeline lazy until subscription,
        // after validateRequest has already thrown for bad input.
        return Mono.defer(() -> {
                // Cover is the first non-blank image; with no usable images the product has no
                // cover.
                String cover = deriveCoverImageUrl(requestModel.images());
                // A missing spec definition stays null instead of becoming an empty definition
                // object.
                var specDefinition = Optional.ofNullable(requestModel.specDefinition())
                    .map(SpecDefinitionPayload::to)
                    .map(SpecDefinitions::create)
                    .orElse(null);

                // External link fields are kept only for EXTERNAL products; for every other type
                // they are stored as null even if the request sent them.
                Product product = Product.builder()
                    .title(requestModel.title())
                    .handle(handle)
                    .description(requestModel.description())
                    .coverImageUrl(cover)
                    .productType(requestModel.productType())
                    .specDefinition(specDefinition)
                    .categoryId(requestModel.categoryId())
                    .status(requestModel.status())
                    .externalLinkUrl(requestModel.productType() == ProductType.EXTERNAL
                        ? requestModel.externalLinkUrl() : null)
                    .externalLinkButtonText(requestModel.productType() == ProductType.EXTERNAL
                        ? requestModel.externalLinkButtonText() : null)
                    .build();

                TransactionalOperator tx = TransactionalOperator.create(this.txManager);

                // Steps run in sequence: category must exist, handle must be free, then the
                // product row is saved; any integrity violation on save is reported as a handle
                // conflict. Associations need the generated id, so they and the price range
                // refresh follow the save, all inside one transaction. Spec templates are upserted
                // only after that transaction, then the event is published and the product is
                // re-read for the response.
                return ensureCategoryExists(requestModel.categoryId())
                    .then(validateHandleUniqueness(handle, null))
                    .then(productRepository.save(product)
                        .onErrorMap(DataIntegrityViolationException.class,
                            ex -> handleAlreadyExists(handle))
                    )
                    .flatMap(saved -> syncAssociations(saved.getId(), requestModel)
                        .then(productPriceRangeService.refresh(saved)))
                    .as(tx::transactional)
                    .flatMap(saved -> upsertSpecTemplates(saved).thenReturn(saved));
            })
            .doOnNext(updated -> eventPublisher.publishEvent(
                new ProductUpdatedEvent(this, updated.getId())))
            .flatMap(updated -> productConsoleService.getById(updated.getId()));
    }

    /**
     * Update an existing product.
     *
     * <p>PUT /apis/console.api.ecommerce.halo.run/v1alpha1/products/{id}</p>
     */
    private Mono<ServerResponse> updateProduct(ServerRequest request) {
        // Same flow as create but answers 200 OK and targets the product named in the path.
        long id = parseId(request);
        return readDomainRequest(request, ProductRequest.class)
            .flatMap(body -> updateProduct(id, body)
                .flatMap(response -> ServerResponse.ok()
                    .contentType(MediaType.APPLICATION_JSON)
                    .bodyValue(response)));
    }

    /**
     * Update an existing product aggregate.
     *
     * @param id           product ID
     * @param requestModel product update request
     * @return updated product response
     */
    private Mono<ProductResponse> updateProduct(Long id, ProductRequest requestModel) {
        // Reject invalid inputs early so callers receive HTTP 400 instead of a transaction failure.
        validateRequest(requestModel);
        // A null normalized handle means the stored handle is left unchanged rather than cleared.
        String handle = ProductPermalinks.normalize(requestModel.handle());
        // The transaction wraps the whole chain from the locked lookup through price refresh, so
        // the lookup and all writes share it.
        TransactionalOperator tx = TransactionalOperator.create(this.txManager);

        // A missing product becomes a NotFoundException carrying the product problem-detail key.
        return productRepository.findByIdForUpdate(id)
            .switchIfEmpty(Mono.error(() -> new NotFoundException(
                "problemDetail.ecommerce.product.notFound", null,
                "Product not found")))
            .flatMap(existing -> Mono.defer(() -> {
                // Product type is fixed after creation; switching it would leave type-specific
                // data such as variants or external link fields inconsistent with the rules
                // validateRequest enforces.
                if (existing.getProductType() != requestModel.productType()) {
                    return Mono.error(new BadRequestException("Product type cannot be changed"));
                }
                // The cover is recomputed from the request's images on every full update, so
                // sending no usable images clears it.
                String cover = deriveCoverImageUrl(requestModel.images());
                var specDefinition = SpecDefinitions.create(
                    SpecDefinitionPayload.to(requestModel.specDefinition())
                );

                // Apart from handle, each listed field is overwritten from the request, including
                // with null values.
                existing.setTitle(requestModel.title());
                if (handle != null) {
                    existing.setHandle(handle);
                }
                existing.setDescription(requestModel.description());
                existing.setCoverImageUrl(cover);
                existing.setSpecDefinition(specDefinition);
                existing.setCategoryId(requestModel.categoryId());
                existing.setStatus(requestModel.status());
                existing.setExternalLinkUrl(requestModel.productType() == ProductType.EXTERNAL
                    ? requestModel.externalLinkUrl() : null);
                // Non-external products always end up with both link fields cleared.
                existing.setExternalLinkButtonText(requestModel.productType() == ProductType.EXTERNAL
                    ? requestModel.externalLinkButtonText() : null);

                // Passing the product's own id lets it keep its current handle without tripping
                // the uniqueness check.
                return ensureCategoryExists(requestModel.categoryId())
                    .then(validateHandleUniqueness(handle, id))
                    .then(productRepository.save(existing)
                        .onErrorMap(DataIntegrityViolationException.class,
                            ex -> handleAlreadyExists(existing.getHandle()))
                    )
                    .flatMap(saved -> syncAssociations(saved.getId(), requestModel)
                        .then(productPriceRangeService.refresh(saved)));
            }))
            .as(tx::transactional)
            .flatMap(saved -> upsertSpecTemplates(saved).thenReturn(saved))
            .doOnNext(updated -> eventPublisher.publishEvent(
                new ProductUpdatedEvent(this, updated.getId())))
            .flatMap(updated -> productConsoleService.getById(updated.getId()));
    }

    /**
     * Update product basic-info fields independently.
     *
     * <p>PUT /products/{id}/basic-info</p>
     */
    private Mono<ServerResponse> updateBasicInfo(ServerRequest request) {
        // Partial update of title, description, category and handle only; other columns and child
        // rows are untouched.
        long id = parseId(request);
        return readDomainRequest(request, ProductBasicInfoRequest.class)
            .flatMap(body -> {
                String handle = ProductPermalinks.normalize(body.handle());
                // Title, description and categoryId are always written, so omitting one of them in
                // the body stores null.
                Update update = Update.update("title", body.title())
                    .set("description", body.description())
                    .set("categoryId", body.categoryId());
                if (handle != null) {
                    update = update.set("handle", handle);
                }
                // Built here but deferred inside updateColumns, so the write runs only after the
                // existence, category and handle checks below succeed.
                Mono<Void> write = updateColumns(id, update)
                    .onErrorMap(DataIntegrityViolationException.class,
                        ex -> handleAlreadyExists(handle));
                // findProduct first makes a missing product a 404 before any other check;
                // domainResponse wraps all of it in one transaction.
                return domainResponse(id,
                    findProduct(id)
                        .then(ensureCategoryExists(body.categoryId()))
                        .then(validateHandleUniqueness(handle, id))
                        .then(write));
            });
    }

    /**
     * Update product rich content independently.
     *
     * <p>PUT /products/{id}/content</p>
     */
    private Mono<ServerResponse> updateContent(ServerRequest request) {
        // Replaces the cover, the description and the image list from one body; validateImageUrls
        // throws inside flatMap, which Reactor turns into an error signal.
        long id = parseId(request);
        return readDomainRequest(request, ProductContentRequest.class)
            .flatMap(body -> {
                validateImageUrls(body.images());
                String cover = deriveCoverImageUrl(body.images());
                // Order is cover column, then description, then images; Mono.defer keeps each sync
                // from being assembled before the previous step finishes.
                return domainResponse(id,
                    findProduct(id)
                        .then(updateColumns(id, Update.update("coverImageUrl", cover)))
                        .then(Mono.defer(() -> syncDescription(id, body.content())))
                        .then(Mono.defer(() -> syncImages(id, body.images()))));
            });
    }

    /**
     * Update physical or virtual product specifications independently.
     *
     * <p>PUT /products/{id}/specifications</p>
     */
    private Mono<ServerResponse> updateSpecifications(ServerRequest request) {
        // Replaces the spec definition and variants for physical or virtual products, then
        // refreshes the stored price range.
        long id = parseId(request);
        return readDomainRequest(request, ProductSpecificationsRequest.class)
            .flatMap(body -> {
                // Variant rules are checked before any database access, so an invalid payload
                // never reaches the transaction.
                validateVariants(body.productVariants());
                var definitions = SpecDefinitions.create(
                    SpecDefinitionPayload.to(body.specDefinition())
                );
                // The product row is loaded first so its type can be checked before anything is
                // written.
                Mono<Void> write = findProduct(id)
                    .flatMap(product -> {
                        // Only PHYSICAL and VIRTUAL products carry specifications; any other type
                        // is rejected with 400.
                        if (product.getProductType() != ProductType.PHYSICAL
                            && product.getProductType() != ProductType.VIRTUAL) {
                            return Mono.error(new BadRequestException(
                                "Specifications require a physical or virtual product"));
                        }
                        // The spec column is written before variants are synced, and the price
                        // range is refreshed last so it sees the new variant prices.
                        return updateColumns(id, Update.update("specDefinition", definitions))
                            .then(Mono.defer(() -> syncProductVariants(id, body.productVariants())))
                            .then(productPriceRangeService.refresh(id))
                            .then();
                    });
                // Template upsert is passed as the after-commit step; with no definitions an empty
                // list is sent.
                return domainResponse(id, write, templateService.upsertFromProductSpec(
                    definitions != null && definitions.getData() != null
                        ? definitions.getData() : List.of()));
            });
    }

    /**
     * Update external product link fields independently.
     *
     * <p>PUT /products/{id}/external-link</p>
     */
    private Mono<ServerResponse> updateExternalLink(ServerRequest request) {
        // Changes only the two external link columns, and only for EXTERNAL products.
        long id = parseId(request);
        return readDomainRequest(request, ProductExternalLinkRequest.class)
            .flatMap(body -> domainResponse(id,
                findProduct(id)
                    .flatMap(product -> {
                        if (product.getProductType() != ProductType.EXTERNAL) {
                            return Mono.error(new BadRequestException(
                                "External links require an external product"));
                        }
                        validateExternalLink(body.externalLinkUrl(), product.getStatus());
                        return updateColumns(id, Update.update("externalLinkUrl",
                            body.externalLinkUrl())
                            .set("externalLinkButtonText", body.externalLinkButtonText()));
                    })));
    }

    /**
     * Update product status independently.
     *
     * <p>PUT /products/{id}/status</p>
     */
    private Mono<ServerResponse> updateStatus(ServerRequest request) {
        // Writes only the status column; for external products the stored URL must satisfy the new
        // status.
        long id = parseId(request);
        return readDomainRequest(request, ProductStatusRequest.class)
            .flatMap(body -> domainResponse(id,
                findProduct(id)
                    .flatMap(product -> {
                        if (product.getProductType() == ProductType.EXTERNAL) {
                            // Publishing an external product whose stored link is blank fails
                            // here, which keeps published external products pointing somewhere.
                            validateExternalLink(product.getExternalLinkUrl(), body.status());
                        }
                        return updateColumns(id, Update.update("status", body.status()));
                    })));
    }

    /**
     * Shared body reader: BindUtils.requiredBody binds the body to the given type, then the Spring
     * validator must report no errors or the request fails with RequestBodyValidationException.
     */
    private <T> Mono<T> readDomainRequest(ServerRequest request, Class<T> type) {
        return BindUtils.requiredBody(request, type)
            .flatMap(body -> {
                var errors = validator.validateObject(body);
                return errors.hasErrors() ? Mono.error(new RequestBodyValidationException(errors))
                    : Mono.just(body);
            });
    }

    /**
     * Lookup used by the partial routes to turn an absent product into a 404 before any write.
     */
    private Mono<Product> findProduct(Long id) {
        return productRepository.findByIdForUpdate(id)
            .switchIfEmpty(Mono.error(() -> new NotFoundException(
                "problemDetail.ecommerce.product.notFound", null, "Product not found")));
    }

    /**
     * Writes the given columns on one product row and always stamps updatedAt; the timestamp is
     * taken at subscription because of the defer. If no row matches the id, the zero update count
     * becomes a NotFoundException instead of a silent success.
     */
    private Mono<Void> updateColumns(Long id, Update update) {
        return Mono.defer(() -> entityTemplate.update(Product.class)
                .matching(Query.query(Criteria.where("id").is(id)))
                .apply(update.set("updatedAt", java.time.Instant.now())))
            .flatMap(count -> count == 0 ? Mono.error(new NotFoundException("Product not found"))
                : Mono.<Void>empty());
    }

    /**
     * Shortcut for routes with no work to run after the commit.
     */
    private Mono<ServerResponse> domainResponse(Long id, Mono<Void> write) {
        return domainResponse(id, write, Mono.empty());
    }

    /**
     * Runs the write in its own transaction, publishes ProductUpdatedEvent once it commits
     * (doOnSuccess also fires on an empty completion), then runs afterCommit. The product is
     * re-read only after both steps and returned as 200 JSON. If afterCommit fails the caller gets
     * an error although the write has already committed and the event has already been sent.
     */
    private Mono<ServerResponse> domainResponse(Long id, Mono<Void> write,
        Mono<Void> afterCommit) {
        return write
            .as(TransactionalOperator.create(txManager)::transactional)
            .doOnSuccess(unused -> eventPublisher.publishEvent(new ProductUpdatedEvent(this, id)))
            .then(afterCommit)
            .then(Mono.defer(() -> productConsoleService.getById(id)))
            .flatMap(body -> ServerResponse.ok()
                .contentType(MediaType.APPLICATION_JSON)
                .bodyValue(body));
    }

    /**
     * Product spec-template linkage, run after the product transaction so its failures do not
     * undo product writes.
     */
    private Mono<Void> upsertSpecTemplates(Product product) {
        // A product without a spec definition hands an empty list to the template service rather
        // than null.
        List<Product.SpecDefinition> specs = Optional.ofNullable(product.getSpecDefinition())
            .map(DefaultJsonColumn::getData)
            .orElse(List.of());
        return templateService.upsertFromProductSpec(specs);
    }

    /**
     * Delete a product and its related resources.
     *
     * <p>DELETE /apis/console.api.ecommerce.halo.run/v1alpha1/products/{id}</p>
     *
     * <p>Uses transactional deletion to ensure atomicity when clearing dependent tables.</p>
     */
    private Mono<ServerResponse> deleteProduct(ServerRequest request) {
        // Unlike the update paths, the lookup uses plain findById.
        long id = parseId(request);
        TransactionalOperator tx = TransactionalOperator.create(this.txManager);

        // Child rows are removed in parallel with Mono.when, and the product row is deleted only
        // after all three finish. The transaction rolls them back together if any step fails. A
        // constraint violation from any delete becomes DeleteConstraintException. The event is
        // published only on success, and the response is 204 No Content.
        return productRepository.findById(id)
            .switchIfEmpty(
                Mono.error(() -> new NotFoundException("problemDetail.ecommerce.product.notFound",
                    null, "Product not found")))
            .flatMap(product -> Mono.when(
                    productDescriptionRepository.deleteByProductId(id),
                    productImageRepository.deleteByProductId(id),
                    productVariantRepository.deleteByProductId(id))
                .then(productRepository.deleteById(id))
                .as(tx::transactional))
            .onErrorMap(DataIntegrityViolationException.class, t -> new DeleteConstraintException())
            .doOnSuccess(v -> eventPublisher.publishEvent(
                new ProductDeletedEvent(this, id)))
            .then(ServerResponse.noContent().build());
    }

    /**
     * Sync all product association tables from request.
     */
    private Mono<Void> syncAssociations(Long productId, ProductRequest requestModel) {
        // Mono.when subscribes the three syncs together and completes once all finish; the first
        // failure fails the whole sync and so the surrounding transaction.
        return Mono.when(
            syncDescription(productId, requestModel.content()),
            syncImages(productId, requestModel.images()),
            syncProductVariantsIfNeeded(productId, requestModel)
        );
    }

    /**
     * Subscription products skip variant syncing entirely, so their existing variant rows are
     * neither updated nor archived.
     */
    private Mono<Void> syncProductVariantsIfNeeded(Long productId, ProductRequest requestModel) {
        if (requestModel.productType() == ProductType.SUBSCRIPTION) {
            return Mono.empty();
        }
        return syncProductVariants(productId, requestModel.productVariants());
    }

    /**
     * Create or update product description.
     */
    private Mono<Void> syncDescription(Long productId, String content) {
        // Blank or null content removes the description row instead of storing empty text.
        if (!StringUtils.hasText(content)) {
            return productDescriptionRepository.deleteByProductId(productId);
        }

        // When no row exists a new one is saved and the empty result stops flatMap from running,
        // so the row is written exactly once on either path.
        return productDescriptionRepository.findByProductId(productId)
            .switchIfEmpty(Mono.defer(() -> {
                ProductDescription description = ProductDescription.builder()
                    .productId(productId)
                    .content(content)
                    .build();
                return productDescriptionRepository.save(description).then(Mono.empty());
            }))
            .flatMap(existing -> {
                existing.setContent(content);
                return productDescriptionRepository.save(existing).then();
            });
    }

    /**
     * Sync product images using delete and insert strategy.
     */
    private Mono<Void> syncImages(Long productId, List<String> payloads) {
        // Null is treated as an empty list and blank URLs are dropped, so an empty or null list
        // deletes every image.
        List<String> sanitized = payloads == null ? List.of() : payloads;
        List<String> filtered = sanitized.stream()
            .filter(StringUtils::hasText)
            .toList();

        // Delete-then-insert replaces every image row on each sync, so image ids do not survive.
        // sortOrder is the position in the filtered list. For example, ["", "a", "b"] stores "a"
        // at 0 and "b" at 1, which matches the cover that deriveCoverImageUrl picks.
        return productImageRepository.deleteByProductId(productId)
            .thenMany(productImageRepository.saveAll(Flux.fromIterable(
                IntStream.range(0, filtered.size())
                    .mapToObj(i -> ProductImage.builder()
                        .productId(productId)
                        .imageUrl(filtered.get(i))
                        .sortOrder(i)
                        .build())
                    .toList())))
            .then();
    }

    /**
     * Sync product variants by identity.
     */
    private Mono<Void> syncProductVariants(Long productId,
        List<ProductRequest.ProductVariantPayload> payloads) {
        // A null payload list is treated as empty, which archives every existing variant of the
        // product.
        List<ProductRequest.ProductVariantPayload> sanitized =
            payloads == null ? List.of() : payloads;

        return productVariantRepository.findByProductId(productId)
            .collectList()
            .flatMap(existingVariants -> {
                // Index of the product's current variants by id, used to confirm that payload ids
                // belong to this product.
                Map<Long, ProductVariant> existingById = existingVariants.stream()
                    .filter(variant -> variant.getId() != null)
                    .collect(Collectors.toMap(ProductVariant::getId, variant -> variant));

                List<ProductVariant> toPersist = new java.util.ArrayList<>();
                Set<Long> retainedIds = new java.util.HashSet<>();

                // Payloads with an id update the matching existing variant and payloads without
                // one create a new row. An unknown id or the same id sent twice aborts with 400
                // before anything is written.
                for (ProductRequest.ProductVariantPayload payload : sanitized) {
                    Long payloadId = payload.id();
                    if (payloadId != null) {
                        ProductVariant existing = existingById.get(payloadId);
                        if (existing == null) {
                            return Mono.error(() -> new BadRequestException(
                                "problemDetail.ecommerce.product.variantNotBelongToProduct",
                                new Object[] {payloadId, productId}, "Variant not belong to"
                                + " product"));
                        }
                        if (!retainedIds.add(payloadId)) {
                            return Mono.error(() -> new BadRequestException(
                                "problemDetail.ecommerce.product.duplicatedVariantId",
                                new Object[] {payloadId}, "Duplicated variant id"));
                        }
                        toPersist.add(applyVariantPayload(productId, payload, existing));
                    } else {
                        // New rows never carry an id, so retainedIds cannot conflict here.
                        toPersist.add(applyVariantPayload(productId, payload, new ProductVariant()));
                    }
                }

                // Existing variants missing from the payload are archived, not deleted. For
                // example, existing ids 1, 2 and 3 with payload ids 1 and 3 plus one new entry
                // saves 1, 3 and the new row, then marks 2 as ARCHIVED.
                List<Long> idsToArchive = existingById.keySet().stream()
                    .filter(id -> !retainedIds.contains(id))
                    .toList();

                Mono<Void> persistMono = toPersist.isEmpty()
                    ? Mono.empty()
                    : productVariantRepository.saveAll(toPersist).then();

                Mono<Void> deleteMono = idsToArchive.isEmpty()
                    ? Mono.empty()
                    : updateVariantStatus(ProductVariantStatus.ARCHIVED, idsToArchive).then();

                // Saves run before archiving, and both are skipped when their lists are empty.
                return persistMono.then(deleteMono);
            });
    }

    /**
     * Bulk status change for the given variant ids, emitting the affected row count; an empty or
     * null collection issues no query.
     */
    private Mono<Long> updateVariantStatus(ProductVariantStatus status,
        java.util.Collection<Long> ids) {
        if (org.springframework.util.CollectionUtils.isEmpty(ids)) {
            return Mono.empty();
        }
        return entityTemplate.update(ProductVariant.class)
            .matching(Query.query(Criteria.where("id").in(ids)))
            .apply(Update.update("status", status));
    }

    /**
     * Copies every payload field onto the target, overwriting existing values, including with
     * nulls. Defaults: pricing type FIXED, inventory tracking false, stock 0, status DRAFT. An
     * INQUIRY variant without a price gets zero so the price column is never left null for it.
     */
    private ProductVariant applyVariantPayload(Long productId,
        ProductRequest.ProductVariantPayload payload,
        ProductVariant target) {
        target.setProductId(productId);
        var specValues = Optional.ofNullable(payload.specValues())
            .map(SpecValuePayload::to)
            .map(SpecValues::create)
            .orElse(null);
        target.setSpecValues(specValues);
        target.setPrice(payload.price());
        target.setOriginalPrice(payload.originalPrice());
        var pricingType = payload.pricingType() != null
            ? payload.pricingType() : ProductVariant.PricingType.FIXED;
        target.setPricingType(pricingType);
        if (ProductVariant.PricingType.INQUIRY.equals(pricingType) && target.getPrice() == null) {
            target.setPrice(java.math.BigDecimal.ZERO);
        }
        target.setTrackInventory(
            payload.trackInventory() != null ? payload.trackInventory() : Boolean.FALSE);
        target.setStock(payload.stock() != null ? payload.stock() : 0);
        target.setMaxPerOrder(payload.maxPerOrder());
        target.setMaxPerUser(payload.maxPerUser());
        target.setSkuCode(payload.skuCode());
        target.setBarcode(payload.barcode());
        target.setIsShippingRequired(payload.shippingRequired());
        target.setWeightG(payload.weightG());
        target.setLengthMm(payload.lengthMm());
        target.setWidthMm(payload.widthMm());
        target.setHeightMm(payload.heightMm());
        target.setImageUrl(payload.imageUrl());
        target.setStatus(payload.status() != null ? payload.status() : ProductVariantStatus.DRAFT);
        return target;
    }

    /**
     * Passes when the handle is null, unused, or already held by excludeId. For example, product 7
     * keeping handle "x" passes because findByHandle returns 7 itself, while product 8 asking for
     * "x" fails with the handle conflict error.
     */
    private Mono<Void> validateHandleUniqueness(String handle, Long excludeId) {
        if (handle == null) {
            return Mono.empty();
        }
        return productRepository.findByHandle(handle)
            .flatMap(existing -> {
                if (existing.getId().equals(excludeId)) {
                    return Mono.<Void>empty();
                }
                return Mono.error(handleAlreadyExists(handle));
            })
            .then();
    }

    /**
     * Shared error for both the pre-check and integrity violations on save, carrying the handle as
     * the message argument.
     */
    private static BadRequestException handleAlreadyExists(String handle) {
        return new BadRequestException("problemDetail.ecommerce.product.handleAlreadyExists",
            new Object[] {handle}, "Product handle already exists");
    }

    /**
     * A null category is allowed and skips the lookup; a non-null id must exist or the request
     * fails with 400.
     */
    private Mono<Void> ensureCategoryExists(Long categoryId) {
        if (categoryId == null) {
            return Mono.empty();
        }
        return productCategoryRepository.existsById(categoryId)
            .flatMap(exists -> exists
                ? Mono.<Void>empty()
                : Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.product.categoryNotFound", null, "Category not found")));
    }

    /**
     * Throws synchronously, so callers invoke it inside a reactive operator or before building the
     * pipeline. Checks run in order: body, title, type, status, and then a category id that must
     * be positive. Only the category's existence is checked later against the database.
     */
    private void validateRequest(ProductRequest requestModel) {
        if (requestModel == null) {
            throw new BadRequestException("problemDetail.ecommerce.product.requestBodyRequired",
                null, "Request body is required");
        }
        if (!StringUtils.hasText(requestModel.title())) {
            throw new BadRequestException("problemDetail.ecommerce.product.titleRequired", null,
                "Title is required");
        }
        if (requestModel.productType() == null) {
            throw new BadRequestException("problemDetail.ecommerce.product.productTypeRequired",
                null, "Product type is required");
        }
        if (requestModel.status() == null) {
            throw new BadRequestException("problemDetail.ecommerce.product.statusRequired", null,
                "Status is required");
        }
        if (requestModel.categoryId() != null && requestModel.categoryId() <= 0) {
            throw new BadRequestException(
                "problemDetail.ecommerce.product.categoryIdMustBePositive", null,
                "Category id must be positive");
        }

        // External products must have a valid link for their status and may not carry any
        // variants.
        if (requestModel.productType() == ProductType.EXTERNAL) {
            validateExternalLink(requestModel.externalLinkUrl(), requestModel.status());

            if (requestModel.productVariants() != null
                && !requestModel.productVariants().isEmpty()) {
                throw new BadRequestException(
                    "problemDetail.ecommerce.product.externalProductShouldNotHaveSKUs", null,
                    "External product should not have SKUs");
            }
        }

        // Runs for every product type; for external products the list is already known to be null
        // or empty here.
        validateVariants(requestModel.productVariants());
    }

    private void validateExternalLink(String url, Product.ProductStatus status) {
        if ((!StringUtils.hasText(url) && status == Product.ProductStatus.PUBLISHED)
            || (StringUtils.hasText(url)
            && !url.startsWith("http://")
            && !url.startsWith("https://"))) {
            throw new BadRequestException(
                "problemDetail.ecommerce.product.externalLinkUrlRequired", null,
                "External link url is required when published and must start with http/https");
        }
    }

    /**
     * A null list passes; blank entries are ignored when measuring length.
     */
    private void validateImageUrls(List<String> images) {
        if (images != null && images.stream()
            .filter(StringUtils::hasText)
            .anyMatch(url -> url.length() > MAX_IMAGE_URL_LENGTH)) {
            throw new BadRequestException(
                "Image URL exceeds the maximum length of " + MAX_IMAGE_URL_LENGTH
            );
        }
    }

    /**
     * A null list is allowed, but a null element is not. Only non-archived payloads count toward
     * the limit. For example, 501 payloads of which 2 are ARCHIVED count as 499 and pass. Variants
     * with no pricing type are treated as FIXED and must then have a price.
     */
    private void validateVariants(List<ProductRequest.ProductVariantPayload> variants) {
        if (variants == null) {
            return;
        }

        if (variants.stream().anyMatch(Objects::isNull)) {
            throw new BadRequestException("Variant must not be null");
        }

        long activeVariantCount = variants.stream()
            .filter(variant -> !ProductVariantStatus.ARCHIVED.equals(variant.status()))
            .count();

        if (activeVariantCount > MAX_PRODUCT_VARIANTS) {
            throw new BadRequestException(
                "problemDetail.ecommerce.product.tooManyVariants",
                new Object[] {MAX_PRODUCT_VARIANTS},
                "Product variants exceed the maximum limit of " + MAX_PRODUCT_VARIANTS);
        }

        variants.forEach(variant -> {
            var pricingType = variant.pricingType() != null
                ? variant.pricingType() : ProductVariant.PricingType.FIXED;
            if (ProductVariant.PricingType.FIXED.equals(pricingType)
                && variant.price() == null) {
                throw new BadRequestException(
                    "problemDetail.ecommerce.product.variantPriceRequired", null,
                    "Variant price is required");
            }
        });
    }

    /**
     * A non-numeric path id becomes a 400 with the product invalidId key instead of a server
     * error.
     */
    private long parseId(ServerRequest request) {
        try {
            return Long.parseLong(request.pathVariable("id"));
        } catch (NumberFormatException ex) {
            throw new BadRequestException("problemDetail.ecommerce.product.invalidId", null,
                "Invalid id");
        }
    }

    /**
     * Returns the first entry with non-whitespace text. For example, ["  ", "b.png"] yields
     * "b.png", and a null, empty or all-blank list yields null.
     */
    private String deriveCoverImageUrl(List<String> images) {
        if (images == null || images.isEmpty()) {
            return null;
        }
        return images.stream()
            .filter(StringUtils::hasText)
            .findFirst()
            .orElse(null);
    }

    /**
     * Placeholder type so springdoc can describe the generic page response.
     */
    private abstract static class ProductConsolePage implements Page<ProductResponse> {
    }

}
