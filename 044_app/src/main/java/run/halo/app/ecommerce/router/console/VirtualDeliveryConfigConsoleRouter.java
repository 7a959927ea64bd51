/*
 * Provides console routes to list, read, create, update and delete virtual delivery configs, plus
 * a route that checks a remote CDK setup through CdkRemoteTestService. endpoint() attaches each
 * route to a handler and to springdoc metadata under the shared TAG. Handlers parse numeric ids
 * from the path or from the optional productId query parameter, delegate to one of the two
 * services and write JSON bodies: 200 for reads, update and the test, 201 for create and 204 for
 * delete. A single-config read answers 404 when the service completes empty. Request bodies go to
 * the services without a Validator step.
 */
package run.halo.app.ecommerce.router.console;

import static org.springdoc.core.fn.builders.apiresponse.Builder.responseBuilder;
import static org.springdoc.core.fn.builders.parameter.Builder.parameterBuilder;
import static org.springdoc.core.fn.builders.requestbody.Builder.requestBodyBuilder;

import lombok.RequiredArgsConstructor;

import org.springdoc.webflux.core.fn.SpringdocRouteBuilder;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.core.extension.endpoint.CustomEndpoint;
import run.halo.app.ecommerce.delivery.CdkRemoteTestService;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.model.CdkDeliveryConfig;
import run.halo.app.ecommerce.model.CdkRemoteTestResponse;
import run.halo.app.ecommerce.model.VirtualDeliveryConfigRequest;
import run.halo.app.ecommerce.model.VirtualDeliveryConfigResponse;
import run.halo.app.ecommerce.service.VirtualDeliveryConfigService;
import run.halo.app.ecommerce.util.BindUtils;
import run.halo.app.extension.GroupVersion;

/**
 * Console router for virtual delivery config management.
 * <p>
 * Exposes CRUD operations for managing virtual delivery configurations
 * associated with product variants.
 * </p>
 */
@Component
@RequiredArgsConstructor
class VirtualDeliveryConfigConsoleRouter implements CustomEndpoint {

    /**
     * Places every route of this router under one OpenAPI tag; changing it moves all seven
     * operations to a different tag.
     */
    private static final String TAG = "EcommerceVirtualDeliveryConfigConsole";

    /**
     * Backs every config route; the CDK test route is the only one that does not use it.
     */
    private final VirtualDeliveryConfigService virtualDeliveryConfigService;

    /**
     * Used only by testCdkRemote, which passes it the bound CdkDeliveryConfig.
     */
    private final CdkRemoteTestService cdkRemoteTestService;

    @Override
    public GroupVersion groupVersion() {
        // Same group and version as the subscription routers, so these paths sit beside them in
        // one API group.
        return GroupVersion.parseAPIVersion("console.api.ecommerce.halo.run/v1alpha1");
    }

    @Override
    public RouterFunction<ServerResponse> endpoint() {
        // The test route's path has two segments after the collection, "-" and "test-cdk-remote",
        // so the single-segment {id} patterns cannot capture it. The productId query parameter on
        // the first GET is optional, unlike in the tier listing.
        return SpringdocRouteBuilder.route()
                .GET("/virtual-delivery-configs", this::listVirtualDeliveryConfigs,
                        builder -> builder.operationId("listVirtualDeliveryConfigs")
                                .tag(TAG)
                                .description("List virtual delivery configs, optionally filtered by product")
                                .parameter(parameterBuilder()
                                        .name("productId")
                                        .in(io.swagger.v3.oas.annotations.enums.ParameterIn.QUERY)
                                        .implementation(Long.class))
                                .response(responseBuilder()
                                        .implementationArray(VirtualDeliveryConfigResponse.class)))
                .GET("/virtual-delivery-configs/{id}", this::getVirtualDeliveryConfig,
                        builder -> builder.operationId("getVirtualDeliveryConfig")
                                .tag(TAG)
                                .description("Get a virtual delivery config by ID")
                                .parameter(parameterBuilder()
                                        .in(io.swagger.v3.oas.annotations.enums.ParameterIn.PATH)
                                        .name("id")
                                        .required(true)
                                        .implementation(Long.class))
                                .response(responseBuilder()
                                        .implementation(VirtualDeliveryConfigResponse.class)))
                .GET("/product-variants/{productVariantId}/virtual-delivery-configs",
                        this::listVirtualDeliveryConfigsByVariant,
                        builder -> builder.operationId("listVirtualDeliveryConfigsByProductVariant")
                                .tag(TAG)
                                .description("List all virtual delivery configs by product variant ID")
                                .parameter(parameterBuilder()
                                        .in(io.swagger.v3.oas.annotations.enums.ParameterIn.PATH)
                                        .name("productVariantId")
                                        .required(true)
                                        .implementation(Long.class))
                                .response(responseBuilder()
                                        .implementationArray(VirtualDeliveryConfigResponse.class)))
                .POST("/virtual-delivery-configs", this::createVirtualDeliveryConfig,
                        builder -> builder.operationId("createVirtualDeliveryConfig")
                                .tag(TAG)
                                .description("Create a new virtual delivery config")
                                .requestBody(requestBodyBuilder()
                                        .required(true)
                                        .implementation(VirtualDeliveryConfigRequest.class))
                                .response(responseBuilder()
                                        .responseCode("201")
                                        .implementation(VirtualDeliveryConfigResponse.class)))
                .POST("/virtual-delivery-configs/-/test-cdk-remote", this::testCdkRemote,
                        builder -> builder.operationId("testCdkRemote")
                                .tag(TAG)
                                .description("Test remote CDK delivery endpoint with dry run request")
                                .requestBody(requestBodyBuilder()
                                        .required(true)
                                        .implementation(CdkDeliveryConfig.class))
                                .response(responseBuilder()
                                        .implementation(CdkRemoteTestResponse.class)))
                .PUT("/virtual-delivery-configs/{id}", this::updateVirtualDeliveryConfig,
                        builder -> builder.operationId("updateVirtualDeliveryConfig")
                                .tag(TAG)
                                .description("Update a virtual delivery config")
                                .parameter(parameterBuilder()
                                        .in(io.swagger.v3.oas.annotations.enums.ParameterIn.PATH)
                                        .name("id")
                                        .required(true)
                                        .implementation(Long.class))
                                .requestBody(requestBodyBuilder()
                                        .required(true)
                                        .implementation(VirtualDeliveryConfigRequest.class))
                                .response(responseBuilder()
                                        .implementation(VirtualDeliveryConfigResponse.class)))
                .DELETE("/virtual-delivery-configs/{id}", this::deleteVirtualDeliveryConfig,
                        builder -> builder.operationId("deleteVirtualDeliveryConfig")
                                .tag(TAG)
                                .description("Delete a virtual delivery config")
                                .parameter(parameterBuilder()
                                        .in(io.swagger.v3.oas.annotations.enums.ParameterIn.PATH)
                                        .name("id")
                                        .required(true)
                                        .implementation(Long.class))
                                .response(responseBuilder()
                                        .responseCode("204")))
                .build();
    }

    private Mono<ServerResponse> listVirtualDeliveryConfigs(ServerRequest request) {
        // Chooses the source from the optional query parameter. "?productId=5" parses to 5L and
        // lists that product's configs, and with no parameter the handler falls back to listAll.
        // Blank values are not filtered out, so "?productId=" reaches parseProductId and fails
        // with "Invalid product id: ". The exception is thrown while the Flux is being built,
        // before anything is subscribed.
        Flux<VirtualDeliveryConfigResponse> configs = request.queryParam("productId")
                .map(VirtualDeliveryConfigConsoleRouter::parseProductId)
                .map(virtualDeliveryConfigService::listByProductId)
                .orElseGet(virtualDeliveryConfigService::listAll);
        // Collecting first makes the body a single list; an empty Flux gives an empty list with
        // status 200.
        return configs.collectList()
                .flatMap(result -> ServerResponse.ok()
                        .contentType(MediaType.APPLICATION_JSON)
                        .bodyValue(result));
    }

    /**
     * Turns NumberFormatException, including empty strings and values beyond the range of long,
     * into BadRequestException with the product invalid-id problem code.
     */
    private static Long parseProductId(String productId) {
        try {
            return Long.valueOf(productId);
        } catch (NumberFormatException ex) {
            throw new BadRequestException("problemDetail.ecommerce.product.invalidId", null,
                    "Invalid product id: " + productId);
        }
    }

    private Mono<ServerResponse> getVirtualDeliveryConfig(ServerRequest request) {
        // parseLong is not wrapped here, so a non-numeric id raises NumberFormatException rather
        // than the BadRequestException used for the query parameter.
        long id = Long.parseLong(request.pathVariable("id"));
        // switchIfEmpty must follow the flatMap: when getById completes empty, no 200 is built and
        // a 404 with no body is returned instead.
        return virtualDeliveryConfigService.getById(id)
                .flatMap(response -> ServerResponse.ok()
                        .contentType(MediaType.APPLICATION_JSON)
                        .bodyValue(response))
                .switchIfEmpty(ServerResponse.notFound().build());
    }

    private Mono<ServerResponse> listVirtualDeliveryConfigsByVariant(ServerRequest request) {
        // The variant id comes only from the path. Results are collected, so a variant with no
        // configs yields an empty list with 200, not 404.
        long productVariantId = Long.parseLong(request.pathVariable("productVariantId"));
        return virtualDeliveryConfigService.listByProductVariantId(productVariantId)
                .collectList()
                .flatMap(result -> ServerResponse.ok()
                        .contentType(MediaType.APPLICATION_JSON)
                        .bodyValue(result));
    }

    private Mono<ServerResponse> createVirtualDeliveryConfig(ServerRequest request) {
        // The bound body goes straight to the service with no validation step in this router, and
        // the result is returned with 201 Created.
        return BindUtils.requiredBody(request, VirtualDeliveryConfigRequest.class)
                .flatMap(virtualDeliveryConfigService::create)
                .flatMap(response -> ServerResponse.status(HttpStatus.CREATED)
                        .contentType(MediaType.APPLICATION_JSON)
                        .bodyValue(response));
    }

    private Mono<ServerResponse> testCdkRemote(ServerRequest request) {
        // Binds the body as a CdkDeliveryConfig rather than a VirtualDeliveryConfigRequest, so
        // only the CDK settings reach the test service; its result is written as a 200 JSON body.
        return BindUtils.requiredBody(request, CdkDeliveryConfig.class)
                .flatMap(cdkRemoteTestService::test)
                .flatMap(response -> ServerResponse.ok()
                        .contentType(MediaType.APPLICATION_JSON)
                        .bodyValue(response));
    }

    private Mono<ServerResponse> updateVirtualDeliveryConfig(ServerRequest request) {
        // The path id is parsed before the body is read, so a bad id fails before any binding
        // happens.
        long id = Long.parseLong(request.pathVariable("id"));
        return BindUtils.requiredBody(request, VirtualDeliveryConfigRequest.class)
                .flatMap(body -> virtualDeliveryConfigService.update(id, body))
                .flatMap(response -> ServerResponse.ok()
                        .contentType(MediaType.APPLICATION_JSON)
                        .bodyValue(response));
    }

    private Mono<ServerResponse> deleteVirtualDeliveryConfig(ServerRequest request) {
        long id = Long.parseLong(request.pathVariable("id"));
        // then() ignores the delete's value and emits the 204 only after the deletion completes;
        // an error from delete skips the 204.
        return virtualDeliveryConfigService.delete(id)
                .then(ServerResponse.noContent().build());
    }
}
