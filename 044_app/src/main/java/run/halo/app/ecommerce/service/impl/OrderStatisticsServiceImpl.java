/*
 * Builds per-day sales and new-customer statistics for an inclusive date range. Two SQL queries
 * run over the same half-open instant window, each collected into a map keyed by date, and the
 * merge step walks every calendar day in the range so days without data appear with zeros. The
 * clock supplies only the time zone used to turn dates into instants.
 */
package run.halo.app.ecommerce.service.impl;

import java.math.BigDecimal;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.r2dbc.core.DatabaseClient;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.model.DailyStatisticsResponse;
import run.halo.app.ecommerce.service.OrderStatisticsService;

@Service
@RequiredArgsConstructor
class OrderStatisticsServiceImpl implements OrderStatisticsService {

    private final DatabaseClient databaseClient;
    private Clock clock = Clock.systemDefaultZone();

    @Override
    public Flux<DailyStatisticsResponse> getDailyStatistics(LocalDate startDate,
        LocalDate endDate) {
        // Days map to instants in the clock's zone; the end bound is the start of the day after
        // endDate and is exclusive, so a single-day range covers exactly that day's midnight up to
        // the next midnight.
        var zoneId = clock.getZone();
        var startInstant = startDate.atStartOfDay(zoneId).toInstant();
        var endInstant = endDate.plusDays(1).atStartOfDay(zoneId).toInstant();

        // zip waits for both maps; collectMap emits an empty map when a query returns no rows, so
        // a range with no data still reaches the merge.
        return Mono.zip(
            getDailyOrderStats(startInstant, endInstant),
            getDailyCustomerStats(startInstant, endInstant)
        ).flatMapMany(tuple -> {
            var orderStats = tuple.getT1();
            var customerStats = tuple.getT2();

            return mergeDailyStats(startDate, endDate, orderStats, customerStats);
        });
    }

    private Mono<Map<LocalDate, DailyOrderStat>> getDailyOrderStats(Instant startInstant,
        Instant endInstant) {
        // Items are summed per order in the subquery so each order joins to at most one row;
        // joining raw item rows would repeat an order's total_amount, e.g. three item rows would
        // count it three times. Only paid, non-deleted orders with status OPEN or ARCHIVED count.
        var sql = """
            SELECT
                DATE(o.created_at) as stat_date,
                COUNT(DISTINCT o.id) as order_count,
                COALESCE(SUM(o.total_amount), 0) as total_sales,
                COALESCE(SUM(oi.quantity), 0) as products_sold
            FROM orders o
            LEFT JOIN (
                SELECT order_id, SUM(quantity) AS quantity
                FROM order_items
                GROUP BY order_id
            ) oi ON o.id = oi.order_id
            WHERE o.created_at >= :startInstant
              AND o.created_at < :endInstant
              AND o.status IN ('OPEN', 'ARCHIVED')
              AND o.payment_status = 'PAID'
              AND o.deleted_at IS NULL
            GROUP BY DATE(o.created_at)
            ORDER BY stat_date
            """;

        return databaseClient.sql(sql)
            .bind("startInstant", startInstant)
            .bind("endInstant", endInstant)
            .map((row, metadata) -> {
                var date = row.get("stat_date", LocalDate.class);
                var orderCount = row.get("order_count", Long.class);
                var totalSales = row.get("total_sales", BigDecimal.class);
                // Read untyped and accepted as any Number, so whatever numeric type the database
                // returns for the sum becomes a long; null or anything else becomes 0.
                var productsSold = row.get("products_sold");
                return new DailyOrderStat(
                    date,
                    orderCount != null ? orderCount : 0L,
                    totalSales != null ? totalSales : BigDecimal.ZERO,
                    productsSold instanceof Number number ? number.longValue() : 0L
                );
            })
            .all()
            .collectMap(DailyOrderStat::date, stat -> stat);
    }

    private Mono<Map<LocalDate, Long>> getDailyCustomerStats(Instant startInstant,
        Instant endInstant) {
        var sql = """
            SELECT
                DATE(created_at) as stat_date,
                COUNT(*) as customer_count
            FROM customers
            WHERE created_at >= :startInstant
              AND created_at < :endInstant
            GROUP BY DATE(created_at)
            ORDER BY stat_date
            """;

        return databaseClient.sql(sql)
            .bind("startInstant", startInstant)
            .bind("endInstant", endInstant)
            .map((row, metadata) -> {
                var date = row.get("stat_date", LocalDate.class);
                var count = row.get("customer_count", Long.class);
                return Map.entry(date, count != null ? count : 0L);
            })
            .all()
            .collectMap(Map.Entry::getKey, Map.Entry::getValue);
    }

    private Flux<DailyStatisticsResponse> mergeDailyStats(LocalDate startDate,
        LocalDate endDate,
        Map<LocalDate, DailyOrderStat> orderStats,
        Map<LocalDate, Long> customerStats) {
        var mergedStats = new LinkedHashMap<LocalDate, DailyStatisticsResponse>();

        // Inclusive of endDate; a three-day range with orders only on the middle day yields three
        // entries, the outer two with zero orders, sales and products. If startDate is after
        // endDate the loop never runs and the Flux is empty.
        for (var currentDate = startDate; !currentDate.isAfter(endDate);
            currentDate = currentDate.plusDays(1)) {
            var orderStat = orderStats.get(currentDate);
            var customerCount = customerStats.getOrDefault(currentDate, 0L);

            var dailyStat = DailyStatisticsResponse.builder()
                .date(currentDate)
                .orders(orderStat != null ? orderStat.orderCount() : 0L)
                .sales(orderStat != null ? orderStat.totalSales() : BigDecimal.ZERO)
                .productsSold(orderStat != null ? orderStat.productsSold() : 0L)
                .customers(customerCount)
                .build();

            // LinkedHashMap keeps insertion order, so results come out in ascending date order.
            mergedStats.put(currentDate, dailyStat);
        }

        return Flux.fromIterable(mergedStats.values());
    }

    /**
     * Only the zone of the replacement clock is read, so this changes how later calls map dates to
     * instants.
     */
    void setClock(Clock clock) {
        this.clock = clock;
    }

    private record DailyOrderStat(
        LocalDate date,
        long orderCount,
        BigDecimal totalSales,
        long productsSold
    ) {
    }

}
