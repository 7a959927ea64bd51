/*
 * Result of a fulfillment report. It identifies the order by ID and code, gives the order's
 * fulfillment status after the report, and lists one accounting entry per reported line.
 */
package run.halo.app.ecommerce.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import run.halo.app.ecommerce.entity.Order;

/// Response for a fulfillment report.
@Schema(description = "订阅行发货上报结果")
public record FulfillmentReportResponse(
    @Schema(description = "订单 ID")
    Long orderId,
    @Schema(description = "订单编号")
    String orderCode,
    @Schema(description = "上报后的订单履约状态")
    Order.OrderFulfillmentStatus fulfillmentStatus,
    @Schema(description = "逐行记账结果")
    List<FulfillmentReportedItem> items
) {

    /**
     * Keeps the quantity as reported separate from the quantity booked by this report, plus the
     * running fulfilled total after booking.
     */
    @Schema(description = "订阅行发货上报结果明细")
    public record FulfillmentReportedItem(
        @Schema(description = "订单行 ID")
        Long orderItemId,
        @Schema(description = "上报数量")
        Integer quantity,
        @Schema(description = "本次记账数量")
        Integer appliedQuantity,
        @Schema(description = "记账后累计已履约数量")
        Integer fulfilledQuantity
    ) {
    }
}
