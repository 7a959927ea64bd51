package run.halo.app.ecommerce.model;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Builder;

/**
 * Order figures of one day.
 */
@Builder
public record DailyStatisticsResponse(
    LocalDate date,
    Long orders,
    BigDecimal sales,
    Long productsSold,
    Long customers) {
}
