/*
 * Picks the discount for a checkout, records its use against an order and can reverse that record.
 * resolveDiscount either looks up the code the customer entered or, without a code, chooses among
 * automatic discounts; usable decides eligibility and DiscountAmounts sets the amount. recordUsage
 * and restoreUsage keep the discount's used count in step with its usage rows, and
 * getDiscountForOrder reads the stored amount back.
 */
package run.halo.app.ecommerce.service.impl;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Comparator;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Discount;
import run.halo.app.ecommerce.entity.DiscountUsage;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.model.CalculateResult;
import run.halo.app.ecommerce.model.DiscountResponse;
import run.halo.app.ecommerce.repository.DiscountRepository;
import run.halo.app.ecommerce.repository.DiscountUsageRepository;
import run.halo.app.ecommerce.service.DiscountService;

@Service
@RequiredArgsConstructor
class DiscountServiceImpl implements DiscountService {

    private final DiscountRepository discountRepository;

    private final DiscountUsageRepository discountUsageRepository;

    @Override
    public Mono<DiscountResponse> resolveDiscount(@Nullable String code, @Nullable Long customerId,
        BigDecimal saleSubtotal, List<CalculateResult.ItemPriceDetail> itemDetails) {
        // A code is trimmed and matched without regard to case among enabled discounts. A missing
        // or unusable code fails with BadRequestException and does not fall back to automatic
        // discounts.
        if (StringUtils.hasText(code)) {
            return discountRepository.findByCodeIgnoreCaseAndEnabledTrue(code.trim())
                .filter(discount -> usable(discount, saleSubtotal))
                .switchIfEmpty(Mono.error(() -> new BadRequestException(
                    "problemDetail.ecommerce.discount.invalidCode", new Object[] {code},
                    "Discount code is invalid or cannot be used: " + code)))
                .map(discount -> toResponse(discount, saleSubtotal));
        }
        // Without a code, each enabled discount that has no code is sized against the subtotal,
        // and the largest amount wins. Example: on 200, a 10% discount (20.00) beats a fixed 15.
        // If no discount is usable, the result is empty.
        return discountRepository.findByCodeIsNullAndEnabledTrue()
            .filter(discount -> usable(discount, saleSubtotal))
            .map(discount -> toResponse(discount, saleSubtotal))
            .sort(Comparator.comparing(DiscountResponse::getCalculatedDiscountAmount).reversed())
            .next();
    }

    /**
     * The start is inclusive and the end exclusive, and the minimum subtotal is inclusive. The
     * usage limit applies only when both the limit and the count are set, so a count of 5 against
     * a limit of 5 is already unusable.
     */
    private static boolean usable(Discount discount, BigDecimal subtotal) {
        var now = Instant.now();
        return (discount.getStartsAt() == null || !now.isBefore(discount.getStartsAt()))
            && (discount.getEndsAt() == null || now.isBefore(discount.getEndsAt()))
            && (discount.getMinSubtotal() == null
            || subtotal.compareTo(discount.getMinSubtotal()) >= 0)
            && (discount.getUsageLimit() == null || discount.getUsedCount() == null
            || discount.getUsedCount() < discount.getUsageLimit());
    }

    private static DiscountResponse toResponse(Discount discount, BigDecimal subtotal) {
        return DiscountResponse.builder()
            .id(discount.getId())
            .name(discount.getName())
            .code(discount.getCode())
            .calculatedDiscountAmount(
                DiscountAmounts.of(discount.getAmountType(), discount.getAmountValue(), subtotal))
            .build();
    }

    @Override
    public Mono<Void> recordUsage(Long discountId, Long customerId, Long orderId,
        BigDecimal discountAmount) {
        // The usage row is saved before the counter is raised by one. restoreUsage lowers the
        // counter by one for each row of the order before deleting that row.
        return discountUsageRepository.save(DiscountUsage.builder()
                .discountId(discountId)
                .customerId(customerId)
                .orderId(orderId)
                .discountAmount(discountAmount)
                .createdAt(Instant.now())
                .build())
            .then(discountRepository.addUsedCount(discountId, 1))
            .then();
    }

    @Override
    public Mono<Void> restoreUsage(Long orderId) {
        return discountUsageRepository.findByOrderId(orderId)
            .concatMap(usage -> discountRepository.addUsedCount(usage.getDiscountId(), -1)
                .then(discountUsageRepository.delete(usage)))
            .then();
    }

    @Override
    public Mono<DiscountResponse> getDiscountForOrder(Long orderId) {
        // Only the order's first usage row is read, and its stored amount is returned instead of a
        // recomputed one. The result is empty when the order has no row or the discount no longer
        // exists.
        return discountUsageRepository.findByOrderId(orderId)
            .next()
            .flatMap(usage -> discountRepository.findById(usage.getDiscountId())
                .map(discount -> DiscountResponse.builder()
                    .id(discount.getId())
                    .name(discount.getName())
                    .code(discount.getCode())
                    .calculatedDiscountAmount(usage.getDiscountAmount())
                    .build()));
    }
}
