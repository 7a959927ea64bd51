/*
 * Serves the shop's theme pages: a redirect from /shop to the product list, a filtered and paged
 * product list, and product detail pages found by numeric id, by handle, or by a subscription-only
 * handle path. Each route and its OpenAPI description are built into one RouterFunction bean, and
 * the shop service's filter wraps the whole set. Detail lookups go through the repository, limited
 * to published products, and then through one shared renderer that gives the "shop/product"
 * template a product publisher that has not yet been resolved. The list page gives the
 * "shop/products" template publishers for the category tree and the product page.
 */
package run.halo.app.ecommerce.router.theme;

import static org.springdoc.core.fn.builders.apiresponse.Builder.responseBuilder;
import static org.springdoc.core.fn.builders.parameter.Builder.parameterBuilder;

import io.swagger.v3.oas.annotations.enums.ParameterIn;

import java.net.URI;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;

import org.springdoc.webflux.core.fn.SpringdocRouteBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.validation.Validator;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;
import org.springframework.web.server.ResponseStatusException;

import reactor.core.CorePublisher;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Product;
import run.halo.app.ecommerce.entity.Product.ProductStatus;
import run.halo.app.ecommerce.model.ProductCategoryResponse;
import run.halo.app.ecommerce.model.ProductResponse;
import run.halo.app.ecommerce.repository.ProductRepository;
import run.halo.app.ecommerce.service.ProductCategoryService;
import run.halo.app.ecommerce.service.ProductUcService;
import run.halo.app.ecommerce.service.ProductUcService.ProductUcQuery;
import run.halo.app.ecommerce.service.ShopService;
import run.halo.app.ecommerce.util.PageableUtils;
import run.halo.app.ecommerce.util.ProductPermalinks;
import run.halo.app.extension.ListResult;
import run.halo.app.infra.exception.RequestBodyValidationException;

/**
 * Router for product-related pages in the theme.
 */
@Component
@AllArgsConstructor
class ProductThemeRouter {

    /**
     * Finds published products by id or by handle for the three detail routes; the list page does
     * not use it.
     */
    private final ProductRepository productRepository;

    private final ProductCategoryService productCategoryService;

    /**
     * Runs the filtered list query and builds each product's detail model; neither result is
     * subscribed to in this class.
     */
    private final ProductUcService productUcService;

    private final ShopService shopService;

    /**
     * Checks the bound list query before any paging or querying starts, so a bad query parameter
     * ends in a validation error instead of a page.
     */
    private final Validator validator;

    @Bean
    RouterFunction<ServerResponse> productThemeRouters() {
        // Appears only in the API docs as the detail response; its component name matches the
        // "product" key that renderProductDetail puts in the template model.
        record ProductDetailRenderModel(ProductResponse product) {
        }
        // Appears only in the docs as well, and its component names match the two keys in the list
        // page's model map.
        record ProductListRenderModel(List<ProductCategoryResponse> categoryTree,
                                      ListResult<ProductResponse> productPage) {
        }

        // Groups all five shop page operations under one tag in the generated API docs.
        var tag = "ShopTemplate";
        // The id route matches only digit-only segments under "/shop/product" (singular), and the
        // handle route lives under "/shop/products" (plural), so the two detail paths never
        // compete for the same URL. The filter added last wraps every route built before it.
        return SpringdocRouteBuilder.route()
            .GET("/shop",
                this::renderShopHomePage,
                builder -> builder.operationId("renderShopHomePage")
                    .tag(tag)
                    .description(
                        "Render the shop home page. Currently, we are redirecting "
                            + "to the product listing page.")
                    .response(responseBuilder()
                        .responseCode(HttpStatus.FOUND.toString())
                        .description("Redirect to /shop/products")
                    )
            )
            .GET("/shop/products",
                this::renderProductPage,
                builder -> {
                    builder.operationId("RenderProductListPage")
                        .tag(tag)
                        .response(responseBuilder()
                            .implementation(ProductListRenderModel.class)
                        );
                    // The documented query parameters come from the same paging helper and query
                    // record that the handler reads from the request, so the docs change when
                    // those classes change.
                    PageableUtils.buildParameters(builder);
                    ProductUcQuery.buildParameters(builder);
                }
            )
            .GET("/shop/product/{id:\\d+}",
                this::renderProductDetailById,
                builder -> builder.operationId("RenderProductDetailPage")
                    .tag(tag)
                    .parameter(parameterBuilder()
                        .in(ParameterIn.PATH)
                        .name("id")
                        .description("Product ID")
                        .required(true)
                        .implementation(Long.class)
                    )
                    .response(responseBuilder()
                        .responseCode(HttpStatus.FOUND.toString())
                        .description("Redirect to the handle-based permalink "
                            + "when the product has a handle")
                    )
                    .response(responseBuilder()
                        .implementation(ProductDetailRenderModel.class)
                    )
            )
            .GET("/shop/products/{handle}",
                this::renderProductDetailByHandle,
                builder -> builder.operationId("RenderProductDetailPageByHandle")
                    .tag(tag)
                    .parameter(parameterBuilder()
                        .in(ParameterIn.PATH)
                        .name("handle")
                        .description("Product Handle")
                        .required(true)
                        .implementation(String.class)
                    )
                    .response(responseBuilder()
                        .implementation(ProductDetailRenderModel.class)
                    )
            )
            .GET("/shop/subscription/{handle}",
                this::renderSubscriptionPageByHandle,
                builder -> builder.operationId("RenderSubscriptionPageByHandle")
                    .tag(tag)
                    .description("订阅产品详情别名，复用 shop/product 模板；"
                        + "非订阅产品返回 404")
                    .parameter(parameterBuilder()
                        .in(ParameterIn.PATH)
                        .name("handle")
                        .description("Subscription Product Handle")
                        .required(true)
                        .implementation(String.class)
                    )
                    .response(responseBuilder()
                        .implementation(ProductDetailRenderModel.class)
                    )
            )
            .filter(shopService.shopDisabledFilter())
            .build();
    }

    /**
     * Sends the same 302 with no body for every request, whatever its query string.
     */
    private Mono<ServerResponse> renderShopHomePage(ServerRequest serverRequest) {
        return ServerResponse.status(HttpStatus.FOUND)
            .location(URI.create("/shop/products"))
            .build();
    }

    /**
     * Binds the query string into the query record and validates it, then resolves paging. It
     * hands the template two publishers that the view layer resolves, so the category tree and the
     * product page are fetched only at render time.
     */
    private Mono<ServerResponse> renderProductPage(ServerRequest serverRequest) {
        return serverRequest.bind(ProductUcQuery.class)
            .flatMap(query -> {
                // Any error stops the chain here, and no page request is built.
                var errors = validator.validateObject(query);
                if (errors.hasErrors()) {
                    return Mono.error(new RequestBodyValidationException(errors));
                }
                return Mono.just(query);
            })
            .flatMap(query -> {
                // The id-descending sort is passed in with the exchange when the page request is
                // resolved.
                Pageable pageable =
                    PageableUtils.resolvePageable(serverRequest.exchange(),
                        Sort.by("id").descending());
                // Converts the service's page into a ListResult so the template sees one list
                // shape; nothing runs until rendering subscribes.
                Mono<ListResult<ProductResponse>> productPage =
                    productUcService.query(query, pageable)
                        .map(ListResult::fromPage);
                var categoryTree =
                    productCategoryService.listTree();
                // Map.of rejects null values, so a null publisher from either service would throw
                // before rendering.
                Map<String, CorePublisher<? extends Object>> model =
                    Map.of("categoryTree", categoryTree, "productPage", productPage);
                return ServerResponse
                    .ok()
                    .render("shop/products", model);
            });
    }

    private Mono<ServerResponse> renderProductDetailById(ServerRequest serverRequest) {
        // A number overflowing long is answered with 404 here, before any lookup.
        Long productId;
        try {
            // The route pattern admits only digits, so parsing can fail only for values above
            // 9223372036854775807, for example a 20-digit id.
            productId = Long.valueOf(serverRequest.pathVariable("id"));
        } catch (NumberFormatException e) {
            return Mono.error(new ResponseStatusException(HttpStatus.NOT_FOUND,
                "Product not found: " + serverRequest.pathVariable("id")));
        }
        // Only published products are found; an unpublished or missing id ends in 404.
        return productRepository.findOneByIdAndStatus(productId, ProductStatus.PUBLISHED)
            .switchIfEmpty(Mono.error(new ResponseStatusException(
                HttpStatus.NOT_FOUND,
                "Product not found: " + productId)))
            .flatMap(product -> {
                // hasText is false for a null, empty or whitespace-only handle, so only products
                // with a real handle are redirected. The others render at the id URL, which keeps
                // a product with a handle from being served at two addresses.
                if (StringUtils.hasText(product.getHandle())) {
                    // The Location header is whatever string ProductPermalinks builds; URI.create
                    // throws if that string is not a valid URI.
                    var permalink = ProductPermalinks.of(product);
                    return ServerResponse.status(HttpStatus.FOUND)
                        .location(URI.create(permalink))
                        .build();
                }
                return renderProductDetail(product);
            });
    }

    private Mono<ServerResponse> renderProductDetailByHandle(ServerRequest serverRequest) {
        // Uses the handle exactly as it comes from the path, with no trimming or case change.
        var handle = serverRequest.pathVariable("handle");
        // An unknown handle or unpublished product ends in 404, like the subscription route.
        return productRepository.findOneByHandleAndStatus(handle, ProductStatus.PUBLISHED)
            .switchIfEmpty(Mono.error(new ResponseStatusException(
                HttpStatus.NOT_FOUND,
                "Product not found: " + handle)))
            .flatMap(this::renderProductDetail);
    }

    /**
     * Shared by all three detail routes. It wraps the unresolved detail Mono under the "product"
     * key and renders "shop/product", so the detail is built only when the template subscribes.
     */
    private Mono<? extends ServerResponse> renderProductDetail(Product product) {
        Mono<ProductResponse> getProduct = productUcService.getDetail(product);
        Map<String, Mono<ProductResponse>> model = Map.of("product", getProduct);
        return ServerResponse.ok().render("shop/product", model);
    }

    /**
     * 渲染订阅产品模板，别名路径 /shop/subscription/{handle}。
     * <p>
     * 与 {@link #renderProductDetailByHandle(ServerRequest)} 类似，但增加了约束：
     * <ul>
     *   <li>产品类型必须为 {@link Product.ProductType#SUBSCRIPTION}，
     *       否则直接返回 404</li>
     *   <li>模板复用 shop/product</li>
     * </ul>
     */
    private Mono<ServerResponse> renderSubscriptionPageByHandle(ServerRequest serverRequest) {
        var handle = serverRequest.pathVariable("handle");
        // The filter turns a published product of any other type into an empty result, so it takes
        // the same 404 path as a missing handle and gets the subscription-specific message.
        return productRepository.findOneByHandleAndStatus(handle, ProductStatus.PUBLISHED)
            .filter(p -> p.getProductType() == Product.ProductType.SUBSCRIPTION)
            .switchIfEmpty(Mono.error(new ResponseStatusException(
                HttpStatus.NOT_FOUND,
                "Subscription product not found: " + handle)))
            .flatMap(this::renderProductDetail);
    }

}
