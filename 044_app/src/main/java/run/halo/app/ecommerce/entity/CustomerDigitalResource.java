/*
 * Maps a row of customer_digital_resources, a resource given to one customer for one order item;
 * resourceType is ATTACHMENT or STATIC_URL, beside attachmentId and resourceUrl.
 */
package run.halo.app.ecommerce.entity;

import java.time.Instant;


import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Table;

/**
 * A digital resource a customer received with an order.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("customer_digital_resources")
public class CustomerDigitalResource {

    @Id
    private Long id;

    /**
     * A string id kept beside the numeric key id.
     */
    private String publicId;

    private Long customerId;

    private Long orderId;

    private Long orderItemId;

    private DigitalResource.ResourceType resourceType;

    private String attachmentId;

    private String resourceUrl;

    private Instant createdAt;
}
