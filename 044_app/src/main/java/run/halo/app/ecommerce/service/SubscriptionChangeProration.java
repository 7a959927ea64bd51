/*
 * Computes the upfront charge for switching plans mid-period: one full period of the target plan,
 * minus the day-prorated unused value of the current plan, floored at zero.
 */
package run.halo.app.ecommerce.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

import org.jspecify.annotations.Nullable;

public final class SubscriptionChangeProration {

    private SubscriptionChangeProration() {
    }

    public static BigDecimal charge(
        BigDecimal targetPrice,
        int targetQuantity,
        BigDecimal currentPrice,
        int currentQuantity,
        @Nullable Instant periodStart,
        @Nullable Instant periodEnd,
        Instant now
    ) {
        BigDecimal newPeriodValue =
            money(targetPrice.multiply(BigDecimal.valueOf(targetQuantity)));
        BigDecimal unusedValue = money(currentPrice
            .multiply(BigDecimal.valueOf(currentQuantity))
            .multiply(remainingFraction(periodStart, periodEnd, now)));
        // Example: target 20.00 x1, current 10.00 x1 and fraction 0.3333333333 give 20.00 - 3.33 =
        // 16.67, and any negative result becomes 0.00.
        return money(newPeriodValue.subtract(unusedValue).max(BigDecimal.ZERO));
    }

    static BigDecimal remainingFraction(
        @Nullable Instant periodStart,
        @Nullable Instant periodEnd,
        Instant now
    ) {
        // A missing or non-positive period credits nothing.
        if (periodStart == null || periodEnd == null || !periodEnd.isAfter(periodStart)) {
            return BigDecimal.ZERO;
        }
        // Days are counted between UTC calendar dates, and the total is at least 1 day. Example:
        // Jan 1 to Jan 31 is 30 days, so now on Jan 21 gives 10/30 = 0.3333333333.
        long totalDays = Math.max(
            1,
            ChronoUnit.DAYS.between(utcDate(periodStart), utcDate(periodEnd))
        );
        long remainingDays = ChronoUnit.DAYS.between(utcDate(now), utcDate(periodEnd));
        if (remainingDays <= 0) {
            return BigDecimal.ZERO;
        }
        // This clamps to the full period when now falls on or before the start date.
        if (remainingDays >= totalDays) {
            return BigDecimal.ONE;
        }
        return BigDecimal.valueOf(remainingDays)
            .divide(BigDecimal.valueOf(totalDays), 10, RoundingMode.HALF_UP);
    }

    private static LocalDate utcDate(Instant instant) {
        return instant.atZone(ZoneOffset.UTC).toLocalDate();
    }

    private static BigDecimal money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }
}
