/*
 * Filter set for the admin order list. It combines free text, customer and order code filters,
 * four lists of Order enum statuses, and a creation-time window. The start bound is inclusive and
 * the end bound exclusive, so back-to-back windows never count an order twice. The static
 * buildParameters method documents these same filters as optional query parameters on a springdoc
 * functional-route operation. The record components and that parameter list are kept in step only
 * by hand: adding, renaming or removing a component also needs the matching parameter entry
 * changed, or the published API docs drift from what the record can hold.
 */
package run.halo.app.ecommerce.model;

import static org.springdoc.core.fn.builders.parameter.Builder.parameterBuilder;

import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.media.Schema;

import java.time.Instant;
import java.util.List;

import org.springdoc.core.fn.builders.operation.Builder;

import run.halo.app.ecommerce.entity.Order;

/**
 * Order list query for admin operations.
 */
@lombok.Builder
public record AdminOrderQuery(
    String keyword,
    Long customerId,
    @Schema(description = "Username. Resolved to customerId internally.")
    String username,
    @Schema(description = "Order code")
    String orderCode,
    @Schema(description = "Order statuses")
    List<Order.OrderStatus> statuses,
    @Schema(description = "Payment statuses")
    List<Order.OrderPaymentStatus> paymentStatuses,
    @Schema(description = "Fulfillment statuses")
    List<Order.OrderFulfillmentStatus> fulfillmentStatuses,
    @Schema(description = "Refund statuses")
    List<Order.RefundStatus> refundStatuses,
    @Schema(description = "Creation time lower bound (inclusive) as an ISO-8601 instant")
    Instant startDate,
    @Schema(description = "Creation time upper bound (exclusive) as an ISO-8601 instant")
    Instant endDate
) {

    /**
     * Adds parameters to the caller's operation builder in place and returns nothing. There are
     * ten parameters, one per record component, each marked optional, so a request with no query
     * string at all is still valid to document. The caller must invoke this while building the
     * route's operation, before the operation is finalised.
     */
    public static void buildParameters(Builder builder) {
        // Each name is spelled exactly like its record component. The four status lists use
        // implementationArray, so they are documented as arrays of enum values, and the other
        // parameters use implementation with a single type. The date bounds form a half-open
        // window: with start at one midnight and end at the next, an order created exactly at the
        // second midnight is left out and falls into the following day's window instead.
        builder.parameter(parameterBuilder()
                .in(ParameterIn.QUERY)
                .name("keyword")
                .description("Keyword for searching orders. Only support order code currently.")
                .required(false)
                .implementation(String.class))
            .parameter(parameterBuilder()
                .in(ParameterIn.QUERY)
                .name("customerId")
                .description("Customer ID")
                .required(false)
                .implementation(Long.class))
            .parameter(parameterBuilder()
                .in(ParameterIn.QUERY)
                .name("username")
                .description("Filter orders by username. Resolved to customerId internally.")
                .required(false)
                .implementation(String.class))
            .parameter(parameterBuilder()
                .in(ParameterIn.QUERY)
                .name("orderCode")
                .description("Order Code")
                .required(false)
                .implementation(String.class))
            .parameter(parameterBuilder()
                .in(ParameterIn.QUERY)
                .name("statuses")
                .description("Order statuses")
                .required(false)
                .implementationArray(Order.OrderStatus.class))
            .parameter(parameterBuilder()
                .in(ParameterIn.QUERY)
                .name("paymentStatuses")
                .description("Payment Status")
                .required(false)
                .implementationArray(Order.OrderPaymentStatus.class))
            .parameter(parameterBuilder()
                .in(ParameterIn.QUERY)
                .name("fulfillmentStatuses")
                .description("Fulfillment Status")
                .required(false)
                .implementationArray(Order.OrderFulfillmentStatus.class))
            .parameter(parameterBuilder()
                .in(ParameterIn.QUERY)
                .name("refundStatuses")
                .description("Refund Status")
                .required(false)
                .implementationArray(Order.RefundStatus.class))
            .parameter(parameterBuilder()
                .in(ParameterIn.QUERY)
                .name("startDate")
                .description("Creation time lower bound (inclusive) as an ISO-8601 instant, "
                    + "e.g. 2026-09-23T16:00:00Z")
                .required(false)
                .implementation(Instant.class))
            .parameter(parameterBuilder()
                .in(ParameterIn.QUERY)
                .name("endDate")
                .description("Creation time upper bound (exclusive) as an ISO-8601 instant, "
                    + "e.g. 2026-09-24T16:00:00Z")
                .required(false)
                .implementation(Instant.class));
    }
}
