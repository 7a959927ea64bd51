/*
 * Mutable holder for one checkout's state, built through the Lombok builder or constructors and
 * changed later through generated setters. CheckoutSubmitRequest.apply overwrites the address,
 * notes and address-save fields and updates quantities on the items list.
 */
package run.halo.app.ecommerce.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.jspecify.annotations.Nullable;

import run.halo.app.ecommerce.entity.OrderItem;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CheckoutContext {
    private String id;

    @Nullable private Long customerId;
    /**
     * Must be non-null before CheckoutSubmitRequest.apply runs, since that method iterates it
     * without a check.
     */
    private List<VerifiedCheckoutItem> items;
    private Boolean isShippingRequired;
    private CalculateResult calculateResult;

    @Nullable private Long selectedAddressId;
    private String customerNotes;
    private Long salesChannelId;
    @Nullable private Long selectedPaymentMethodId;
    @Nullable private String discountCode;
    @Nullable private List<Long> customerCouponIds;
    private CheckoutSource source;
    @Nullable private Map<Long, OrderItem.SubscriptionMetadata> subscriptionMetadataByVariantId;

    @Nullable UserAddressUpsertRequest userAddress;
    @Nullable Boolean saveAsNewAddress;
    @Nullable private Boolean sessionCart;

    /**
     * Kept out of JSON serialization and out of the generated toString, so it never appears in
     * responses or logs.
     */
    @JsonIgnore
    @ToString.Exclude
    @Nullable private String guestAccessToken;

    @JsonIgnore
    @ToString.Exclude
    @Nullable private String guestAccessTokenHash;
}
