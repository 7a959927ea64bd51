/*
 * Registers the shop cart HTTP routes as one functional router bean: an HTML page at /shop/cart, a
 * form post that adds an item and then redirects back to that page, and JSON endpoints under
 * /shop/cart/items to list, add, update and delete items. Each handler passes the request's
 * exchange to the storefront cart service, which does the cart work. Request bodies go through the
 * injected validator first, and failures surface as RequestBodyValidationException. Every route
 * also carries springdoc metadata for the generated API description.
 */
package run.halo.app.ecommerce.router.theme;

import static org.springdoc.core.fn.builders.apiresponse.Builder.responseBuilder;
import static org.springdoc.core.fn.builders.content.Builder.contentBuilder;
import static org.springdoc.core.fn.builders.requestbody.Builder.requestBodyBuilder;
import static org.springdoc.core.fn.builders.schema.Builder.schemaBuilder;
import static org.springframework.web.reactive.function.server.RequestPredicates.contentType;

import java.net.URI;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springdoc.webflux.core.fn.SpringdocRouteBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.validation.Validator;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.model.CartItemCreateRequest;
import run.halo.app.ecommerce.model.CartItemResponse;
import run.halo.app.ecommerce.model.CartItemUpdateRequest;
import run.halo.app.ecommerce.service.ShopService;
import run.halo.app.ecommerce.service.StorefrontCartService;
import run.halo.app.ecommerce.util.BindUtils;
import run.halo.app.infra.exception.RequestBodyValidationException;

@Component
@AllArgsConstructor
class CartThemeRouter {

    private final StorefrontCartService storefrontCartService;
    /**
     * Used by both the form post and validate(); validateObject returns an Errors holder whose
     * hasErrors() is false when the object passes.
     */
    private final Validator validator;
    /**
     * Supplies only the filter applied to the cart routes.
     */
    private final ShopService shopService;

    @Bean
    RouterFunction<ServerResponse> cartThemeRouters() {
        // Appears only in the page route's response metadata to describe a shape for the API docs;
        // the handler renders the template without building one.
        record CartRenderModel(List<CartItemResponse> cartItems) {
        }

        // Tags only the page route; the other five routes use the literal Shop tag.
        var tag = "ShopTemplate";

        // The filter appended after the last route wraps all six routes registered on this
        // builder, so it runs ahead of each handler.
        return SpringdocRouteBuilder.route()
            .GET("/shop/cart",
                serverRequest -> ServerResponse.ok().render("shop/cart"),
                builder -> builder.operationId("RenderCartPage")
                    .tag(tag)
                    .response(responseBuilder().implementation(CartRenderModel.class))
            )
            .POST("/shop/cart", contentType(MediaType.APPLICATION_FORM_URLENCODED),
                serverRequest -> {
                    // The contentType predicate lets only form-encoded posts reach this handler;
                    // JSON adds go to /shop/cart/items. Binding, validation and the add are
                    // chained lazily and run only when the returned response is subscribed.
                    var createCartItem = serverRequest.bind(CartItemCreateRequest.class)
                        .flatMap(form -> {
                            // Same check as validate(), but it passes the form itself downstream
                            // so the add can receive it.
                            var errors = validator.validateObject(form);
                            if (errors.hasErrors()) {
                                return Mono.error(new RequestBodyValidationException(errors));
                            }
                            return Mono.just(form);
                        })
                        .flatMap(form -> storefrontCartService.add(serverRequest.exchange(), form));
                    // Form submissions redirect back to the cart page
                    return createCartItem.then(
                        ServerResponse.status(HttpStatus.FOUND)
                            .location(URI.create("/shop/cart"))
                            .build()
                    );
                },
                builder -> builder.operationId("AddCartItem")
                    .tag("Shop")
                    .description("Add an item to the shopping cart")
                    .requestBody(requestBodyBuilder()
                        .content(contentBuilder()
                            .mediaType(MediaType.APPLICATION_FORM_URLENCODED_VALUE)
                            .schema(
                                schemaBuilder().implementation(CartItemCreateRequest.class)
                            )
                        )
                    )
                    .response(responseBuilder()
                        .responseCode("302")
                    )
            )
            .GET("/shop/cart/items", this::listItems,
                builder -> builder.operationId("ListStorefrontCartItems")
                    .tag("Shop")
                    .response(responseBuilder()
                        .implementationArray(CartItemResponse.class)
                    )
            )
            .POST("/shop/cart/items", this::addItem,
                builder -> builder.operationId("AddStorefrontCartItem")
                    .tag("Shop")
                    .requestBody(requestBodyBuilder()
                        .content(contentBuilder().mediaType(MediaType.APPLICATION_JSON_VALUE)
                            .schema(schemaBuilder().implementation(CartItemCreateRequest.class))
                        )
                    )
                    .response(responseBuilder()
                        .implementation(CartItemResponse.class)
                    )
            )
            .PUT("/shop/cart/items/{id}", this::updateItem,
                builder -> builder.operationId("UpdateStorefrontCartItem")
                    .tag("Shop")
                    .requestBody(requestBodyBuilder()
                        .content(contentBuilder().mediaType(MediaType.APPLICATION_JSON_VALUE)
                            .schema(schemaBuilder().implementation(CartItemUpdateRequest.class))
                        )
                    )
                    .response(responseBuilder()
                        .implementation(CartItemResponse.class)
                    )
            )
            .DELETE("/shop/cart/items/{id}", this::deleteItem,
                builder -> builder.operationId("DeleteStorefrontCartItem")
                    .tag("Shop")
                    .response(responseBuilder()
                        .responseCode("204")
                    )
            )
            .filter(shopService.shopDisabledFilter())
            .build();
    }

    /**
     * The service's publisher is handed over unsubscribed, with CartItemResponse as its element
     * type, so items are encoded as they are emitted.
     */
    private Mono<ServerResponse> listItems(ServerRequest request) {
        return ServerResponse.ok()
            .body(storefrontCartService.list(request.exchange()), CartItemResponse.class);
    }

    /**
     * The item is added only after validation completes empty. A request with no body is refused
     * with 400 and nothing is added.
     */
    private Mono<ServerResponse> addItem(ServerRequest request) {
        // The item the service returns from the add is written back with 200 as the JSON body.
        return BindUtils.requiredBody(request, CartItemCreateRequest.class)
            .flatMap(body -> validate(body).then(storefrontCartService.add(request.exchange(), body)))
            .flatMap(item -> ServerResponse.ok().bodyValue(item));
    }

    private Mono<ServerResponse> updateItem(ServerRequest request) {
        // Parsed before any reactive work, so a non-numeric id throws NumberFormatException
        // directly from the handler rather than as an error signal.
        long id = Long.parseLong(request.pathVariable("id"));
        // Follows the same validate-then-call order as addItem, with the path id selecting the
        // item to change.
        return BindUtils.requiredBody(request, CartItemUpdateRequest.class)
            .flatMap(body -> validate(body)
                .then(storefrontCartService.update(request.exchange(), id, body)))
            .flatMap(item -> ServerResponse.ok().bodyValue(item));
    }

    private Mono<ServerResponse> deleteItem(ServerRequest request) {
        // Same eager parse as updateItem: a bad id fails before the service is called.
        long id = Long.parseLong(request.pathVariable("id"));
        // then() discards anything the delete publisher emits. The 204 is built only after the
        // delete completes, and if the delete fails, its error replaces the response.
        return storefrontCartService.delete(request.exchange(), id)
            .then(ServerResponse.noContent().build());
    }

    /**
     * Returns an empty Mono on success so callers can chain with then(). Otherwise it returns an
     * error Mono carrying all collected errors, which travels through the stream instead of being
     * thrown.
     */
    private Mono<Void> validate(Object body) {
        var errors = validator.validateObject(body);
        if (errors.hasErrors()) {
            return Mono.error(new RequestBodyValidationException(errors));
        }
        return Mono.empty();
    }
}
