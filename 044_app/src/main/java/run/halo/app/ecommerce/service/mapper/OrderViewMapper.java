/*
 * Converts an Order and its OrderItems into response DTOs, with one view for the shopper and one
 * for admins. Each public method has shorter overloads that fill the missing extras and delegate
 * to the full version: an empty permalink map, null discount and coupon data, and an empty
 * subscription list. The user view attaches a product permalink to each item, falling back to one
 * built from the product id. The admin view adds order and item ids, the customer and the order's
 * stored discount amount. Discount code and name are copied from an optional DiscountResponse, and
 * each is null when that response is absent.
 */
package run.halo.app.ecommerce.service.mapper;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;

import run.halo.app.ecommerce.entity.Order;
import run.halo.app.ecommerce.entity.OrderItem;
import run.halo.app.ecommerce.model.AdminOrderItemResponse;
import run.halo.app.ecommerce.model.AdminOrderResponse;
import run.halo.app.ecommerce.model.CouponDetail;
import run.halo.app.ecommerce.model.CustomerResponse;
import run.halo.app.ecommerce.model.DiscountResponse;
import run.halo.app.ecommerce.model.OrderItemResponse;
import run.halo.app.ecommerce.model.OrderResponse;
import run.halo.app.ecommerce.model.OrderSubscriptionResponse;
import run.halo.app.ecommerce.util.ProductPermalinks;

public final class OrderViewMapper {
    /**
     * Holds only static methods, so instances are never created.
     */
    private OrderViewMapper() {
    }

    /**
     * Gives no permalinks, so each item with a product id falls back to ProductPermalinks.of, and
     * no discount, coupon or subscription data.
     */
    public static OrderResponse toUserOrderResponse(Order order,
        Collection<OrderItem> orderItems) {
        return toUserOrderResponse(order, orderItems, Map.of(), null, null, null, List.of());
    }

    /**
     * Passes List.of() for subscriptions, so the response carries an empty list rather than null.
     */
    public static OrderResponse toUserOrderResponse(Order order,
        Collection<OrderItem> orderItems,
        Map<Long, String> productPermalinks,
        @Nullable DiscountResponse discount,
        @Nullable BigDecimal couponDiscountAmount,
        @Nullable List<CouponDetail> appliedCoupons) {
        return toUserOrderResponse(order, orderItems, productPermalinks, discount,
            couponDiscountAmount, appliedCoupons, List.of());
    }

    public static OrderResponse toUserOrderResponse(Order order,
        Collection<OrderItem> orderItems,
        Map<Long, String> productPermalinks,
        @Nullable DiscountResponse discount,
        @Nullable BigDecimal couponDiscountAmount,
        @Nullable List<CouponDetail> appliedCoupons,
        @Nullable List<OrderSubscriptionResponse> subscriptions) {
        // Items keep the collection's iteration order. A null product id or a missing map entry
        // passes null, and toUserOrderItemResponse then builds the fallback. For example, with the
        // map {5 → "/p/a"}, an item with product 5 gets "/p/a", while an item with product 7 gets
        // ProductPermalinks.of(7, null).
        var itemResponses = orderItems.stream()
            .map(item -> toUserOrderItemResponse(item,
                item.getProductId() == null ? null : productPermalinks.get(item.getProductId())))
            .toList();
        // In this view discountAmount comes from the DiscountResponse's calculated amount, not
        // from the order's own discountAmount, so it is null whenever no discount is passed.
        return OrderResponse.builder()
            .orderCode(order.getOrderCode())
            .totalAmount(order.getTotalAmount())
            .subtotalAmount(order.getSubtotalAmount())
            .shippingAmount(order.getShippingAmount())
            .payableAmount(order.getPayableAmount())
            .paidAmount(order.getPaidAmount())
            .status(order.getStatus())
            .paymentStatus(order.getPaymentStatus())
            .fulfillmentStatus(order.getFulfillmentStatus())
            .refundStatus(order.getRefundStatus())
            .customerNotes(order.getCustomerNotes())
            .shippingAddress(order.getShippingAddress())
            .items(itemResponses)
            .subscriptions(subscriptions)
            .paidAt(order.getPaidAt())
            .fulfilledAt(order.getFulfilledAt())
            .autoConfirmAt(order.getAutoConfirmAt())
            .confirmAt(order.getConfirmAt())
            .expireAt(order.getExpireAt())
            .createdAt(order.getCreatedAt())
            .updatedAt(order.getUpdatedAt())
            .discountCode(discount != null ? discount.getCode() : null)
            .discountName(discount != null ? discount.getName() : null)
            .discountAmount(discount != null ? discount.getCalculatedDiscountAmount() : null)
            .couponDiscountAmount(couponDiscountAmount)
            .appliedCoupons(appliedCoupons)
            .build();
    }

    /**
     * Convenience form without discount or coupon data; it still goes through the six-argument
     * overload, so subscriptions become an empty list.
     */
    public static AdminOrderResponse toAdminOrderResponse(Order order,
        Collection<OrderItem> orderItems, @Nullable CustomerResponse customerResponse) {
        return toAdminOrderResponse(order, orderItems, customerResponse, null, null, null);
    }

    public static AdminOrderResponse toAdminOrderResponse(Order order,
        Collection<OrderItem> orderItems, @Nullable CustomerResponse customerResponse,
        @Nullable DiscountResponse discount, @Nullable BigDecimal couponDiscountAmount,
        @Nullable List<CouponDetail> appliedCoupons) {
        return toAdminOrderResponse(order, orderItems, customerResponse, discount,
            couponDiscountAmount, appliedCoupons, List.of());
    }

    public static AdminOrderResponse toAdminOrderResponse(Order order,
        Collection<OrderItem> orderItems, @Nullable CustomerResponse customerResponse,
        @Nullable DiscountResponse discount, @Nullable BigDecimal couponDiscountAmount,
        @Nullable List<CouponDetail> appliedCoupons,
        @Nullable List<OrderSubscriptionResponse> subscriptions) {
        // Admin items get no permalink, only their own id along with the shared item fields.
        var itemResponses = orderItems.stream()
            .map(OrderViewMapper::toAdminOrderItemResponse)
            .toList();
        // Unlike the user view, this exposes the order id, customerId and the order's stored
        // discountAmount, and it has no calculated discount amount from the DiscountResponse.
        return AdminOrderResponse.builder()
            .id(order.getId())
            .orderCode(order.getOrderCode())
            .customerId(order.getCustomerId())
            .totalAmount(order.getTotalAmount())
            .subtotalAmount(order.getSubtotalAmount())
            .discountAmount(order.getDiscountAmount())
            .shippingAmount(order.getShippingAmount())
            .payableAmount(order.getPayableAmount())
            .paidAmount(order.getPaidAmount())
            .status(order.getStatus())
            .paymentStatus(order.getPaymentStatus())
            .fulfillmentStatus(order.getFulfillmentStatus())
            .refundStatus(order.getRefundStatus())
            .customerNotes(order.getCustomerNotes())
            .shippingAddress(order.getShippingAddress())
            .items(itemResponses)
            .subscriptions(subscriptions)
            .customer(customerResponse)
            .discountCode(discount != null ? discount.getCode() : null)
            .discountName(discount != null ? discount.getName() : null)
            .couponDiscountAmount(couponDiscountAmount)
            .appliedCoupons(appliedCoupons)
            .paidAt(order.getPaidAt())
            .fulfilledAt(order.getFulfilledAt())
            .autoConfirmAt(order.getAutoConfirmAt())
            .confirmAt(order.getConfirmAt())
            .expireAt(order.getExpireAt())
            .createdAt(order.getCreatedAt())
            .updatedAt(order.getUpdatedAt())
            .build();
    }

    /**
     * Package-private shortcut that always takes the fallback permalink path.
     */
    static OrderItemResponse toUserOrderItemResponse(OrderItem item) {
        return toUserOrderItemResponse(item, null);
    }

    /**
     * Resolution order: the given permalink, then one built from the product id, then null when
     * both are absent.
     */
    static OrderItemResponse toUserOrderItemResponse(OrderItem item, @Nullable String permalink) {
        var resolvedPermalink = permalink;
        if (resolvedPermalink == null && item.getProductId() != null) {
            resolvedPermalink = ProductPermalinks.of(item.getProductId(), null);
        }
        return OrderItemResponse.builder()
            .productVariantId(item.getProductVariantId())
            .productId(item.getProductId())
            .permalink(resolvedPermalink)
            .quantity(item.getQuantity())
            .refundedQuantity(item.getRefundedQuantity())
            .fulfilledQuantity(item.getFulfilledQuantity())
            .unitPrice(item.getUnitPrice())
            .subtotal(item.getSubtotal())
            .discountAmount(item.getDiscountAmount())
            .itemTitle(item.getItemTitle())
            .itemImageUrl(item.getItemImageUrl())
            .productVariantSnapshot(item.getProductVariantSnapshot())
            .subscriptionMetadata(item.getSubscriptionMetadata())
            .build();
    }

    /**
     * Differs from the user item view by including the item id and omitting the permalink.
     */
    private static AdminOrderItemResponse toAdminOrderItemResponse(OrderItem item) {
        return AdminOrderItemResponse.builder()
            .id(item.getId())
            .productVariantId(item.getProductVariantId())
            .productId(item.getProductId())
            .quantity(item.getQuantity())
            .fulfilledQuantity(item.getFulfilledQuantity())
            .refundedQuantity(item.getRefundedQuantity())
            .unitPrice(item.getUnitPrice())
            .subtotal(item.getSubtotal())
            .discountAmount(item.getDiscountAmount())
            .itemTitle(item.getItemTitle())
            .itemImageUrl(item.getItemImageUrl())
            .productVariantSnapshot(item.getProductVariantSnapshot())
            .subscriptionMetadata(item.getSubscriptionMetadata())
            .build();
    }
}
