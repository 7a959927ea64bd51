package run.halo.app.ecommerce.model;

import java.util.List;

import org.jspecify.annotations.Nullable;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * The storefront form that starts a checkout: where it comes from and the lines to buy.
 */
public record PrepareCheckoutRequest(
    CheckoutSource source,
    List<CheckoutItemPayload> items,
    @Nullable Long selectedAddressId
) {

    /**
     * Form rules beyond the field annotations: a source and at least one line.
     */
    public enum PrepareCheckoutFormValidator implements Validator {
        INSTANCE;

        @Override
        public boolean supports(Class<?> clazz) {
            return PrepareCheckoutRequest.class.isAssignableFrom(clazz);
        }

        @Override
        public void validate(Object target, Errors errors) {
            var request = (PrepareCheckoutRequest) target;
            if (request.source() == null) {
                errors.rejectValue("source", "NotNull", "Checkout source is required");
            }
            if (request.items() == null || request.items().isEmpty()) {
                errors.rejectValue("items", "NotEmpty", "At least one item is required");
            }
        }
    }
}
