/*
 * Maps a row of fulfillment_items, joining a fulfilment to an order item with a quantity, so the
 * count of one order item can be spread over more than one fulfilment.
 */
package run.halo.app.ecommerce.entity;


import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Table;

/**
 * The quantity of one order item a fulfilment delivers.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("fulfillment_items")
public class FulfillmentItem {

    @Id
    private Long id;

    private Long fulfillmentId;

    private Long orderItemId;

    private Integer quantity;
}
