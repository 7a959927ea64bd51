/*
 * Serves the console HTTP endpoints for listing, reading and editing customers, plus listing a
 * customer's saved addresses, and registers each route with its OpenAPI description. Each handler
 * reads input from the request: a path id, bound query parameters or a JSON body. Where there is a
 * query or body, it checks that input with the injected Validator before handing the work to
 * CustomerService or UserAddressRepository. Results are mapped to response models and written as a
 * 200 JSON body. The handlers share no mutable state beyond the injected collaborators.
 */
package run.halo.app.ecommerce.router.console;

import static org.springdoc.core.fn.builders.apiresponse.Builder.responseBuilder;
import static org.springdoc.core.fn.builders.parameter.Builder.parameterBuilder;
import static org.springdoc.core.fn.builders.requestbody.Builder.requestBodyBuilder;

import io.swagger.v3.oas.annotations.enums.ParameterIn;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springdoc.webflux.core.fn.SpringdocRouteBuilder;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Component;
import org.springframework.validation.Validator;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;
import org.springframework.web.server.ServerWebInputException;

import reactor.core.publisher.Mono;

import run.halo.app.core.extension.endpoint.CustomEndpoint;
import run.halo.app.ecommerce.model.CustomerConsoleUpdateRequest;
import run.halo.app.ecommerce.model.CustomerQuery;
import run.halo.app.ecommerce.model.CustomerResponse;
import run.halo.app.ecommerce.model.UserAddressResponse;
import run.halo.app.ecommerce.repository.UserAddressRepository;
import run.halo.app.ecommerce.service.CustomerService;
import run.halo.app.ecommerce.util.PageableUtils;
import run.halo.app.extension.GroupVersion;
import run.halo.app.infra.exception.RequestBodyValidationException;

/**
 * Lombok builds a constructor over the final fields, which Spring uses to inject the service,
 * repository and validator.
 */
@Component
@RequiredArgsConstructor
class CustomerConsoleRouter implements CustomEndpoint {

    private static final String TAG = "EcommerceCustomerConsole";

    private final CustomerService customerService;

    private final UserAddressRepository userAddressRepository;

    private final Validator validator;

    @Override
    public GroupVersion groupVersion() {
        // This group and version string is parsed into the GroupVersion that these routes are
        // registered with.
        return GroupVersion.parseAPIVersion("console.api.ecommerce.halo.run/v1alpha1");
    }

    @Override
    public RouterFunction<ServerResponse> endpoint() {
        // Concrete page type so the OpenAPI schema of the list response can be described.
        class CustomerPage extends PageImpl<CustomerResponse> {
            public CustomerPage(List<CustomerResponse> content, Pageable pageable,
                                long total) {
                super(content, pageable, total);
            }
        }
        // Each route pairs a handler reference with a builder that only shapes the generated API
        // docs; request handling comes solely from the handler methods below.
        return SpringdocRouteBuilder.route()
            .GET("/customers", this::listCustomers, builder -> {
                builder.operationId("listCustomers")
                    .tag(TAG)
                    .description("List customers.")
                    .response(responseBuilder().implementation(CustomerPage.class));
                // These add the paging and filter parameters to the docs only; listCustomers binds
                // and resolves the same values from the live request.
                PageableUtils.buildParameters(builder);
                CustomerQuery.buildParameters(builder);
            })
            .GET("/customers/{id}", this::getCustomer, builder -> builder
                .operationId("getCustomer")
                .tag(TAG)
                .description("Get customer by ID.")
                .parameter(parameterBuilder().in(ParameterIn.PATH)
                    .name("id")
                    .description("Customer ID")
                    .required(true)
                    .implementation(Long.class))
                .response(responseBuilder().implementation(CustomerResponse.class)))
            .PATCH("/customers/{id}", this::updateCustomer, builder -> builder
                .operationId("updateCustomer")
                .tag(TAG)
                .description("Update a customer's note or status.")
                .parameter(parameterBuilder().in(ParameterIn.PATH)
                    .name("id")
                    .description("Customer ID")
                    .required(true)
                    .implementation(Long.class))
                .requestBody(requestBodyBuilder().required(true)
                    .implementation(CustomerConsoleUpdateRequest.class))
                .response(responseBuilder().implementation(CustomerResponse.class)))
            .GET("/customers/{id}/addresses", this::listCustomerAddresses, builder -> builder
                .operationId("listCustomerAddresses")
                .tag(TAG)
                .description("List addresses saved by the customer.")
                .parameter(parameterBuilder().in(ParameterIn.PATH)
                    .name("id")
                    .description("Customer ID")
                    .required(true)
                    .implementation(Long.class))
                .response(responseBuilder().implementationArray(UserAddressResponse.class)))
            .build();
    }

    /**
     * Binds query parameters into a CustomerQuery, validates it, and pages customers through the
     * service.
     */
    private Mono<ServerResponse> listCustomers(ServerRequest request) {
        return request.bind(CustomerQuery.class)
            .flatMap(query -> {
                // Query validation errors are reported through the same
                // RequestBodyValidationException used for request bodies, so both produce one
                // error shape.
                var errors = validator.validateObject(query);
                if (errors.hasErrors()) {
                    return Mono.error(new RequestBodyValidationException(errors));
                }
                // The query is passed on to the service, and paging is resolved from the exchange
                // with id descending given as the sort argument.
                return Mono.just(query);
            })
            .flatMap(query -> customerService.page(query,
                PageableUtils.resolvePageable(request.exchange(), Sort.by("id").descending())))
            .flatMap(page -> ServerResponse.ok().bodyValue(page));
    }

    private Mono<ServerResponse> getCustomer(ServerRequest request) {
        // A non-numeric id makes Long.parseLong throw NumberFormatException here, before any Mono
        // exists, so the error is not raised inside the reactive chain.
        var id = Long.parseLong(request.pathVariable("id"));
        // If findById completes empty, the map and flatMap steps are skipped and the handler
        // returns an empty Mono instead of a response.
        return customerService.findById(id)
            .map(CustomerResponse::toResponse)
            .flatMap(customer -> ServerResponse.ok().bodyValue(customer));
    }

    private Mono<ServerResponse> updateCustomer(ServerRequest request) {
        var id = Long.parseLong(request.pathVariable("id"));
        // A missing body becomes a ServerWebInputException, so a client gets an input error rather
        // than a silently skipped update.
        return request.bodyToMono(CustomerConsoleUpdateRequest.class)
            .switchIfEmpty(Mono.error(() -> new ServerWebInputException("Request body is required.")))
            .flatMap(body -> {
                // Validation runs before updateConsole, so an invalid request never reaches the
                // service.
                var errors = validator.validateObject(body);
                if (errors.hasErrors()) {
                    return Mono.error(new RequestBodyValidationException(errors));
                }
                return Mono.just(body);
            })
            .flatMap(body -> customerService.updateConsole(id, body))
            .map(CustomerResponse::toResponse)
            .flatMap(customer -> ServerResponse.ok().bodyValue(customer));
    }

    private Mono<ServerResponse> listCustomerAddresses(ServerRequest request) {
        var id = Long.parseLong(request.pathVariable("id"));
        // The customer is looked up first and its own id is used for the address query; if the
        // lookup completes empty, the address stream is empty too.
        var addresses = customerService.findById(id)
            .flatMapMany(customer -> userAddressRepository
                .findAllByCustomerIdOrderByUpdatedAtDesc(customer.getId()))
            .map(UserAddressResponse::toResponse);
        // The stream is written as a JSON array, newest update first, so an empty stream still
        // gives 200 with [].
        return ServerResponse.ok().body(addresses, UserAddressResponse.class);
    }
}
