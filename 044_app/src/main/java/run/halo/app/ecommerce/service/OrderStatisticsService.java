/*
 * Contract that returns daily order statistics for the range between a start and an end date.
 */
package run.halo.app.ecommerce.service;

import java.time.LocalDate;

import reactor.core.publisher.Flux;

import run.halo.app.ecommerce.model.DailyStatisticsResponse;

/**
 * Order figures per day.
 */
public interface OrderStatisticsService {

    Flux<DailyStatisticsResponse> getDailyStatistics(LocalDate startDate, LocalDate endDate);
}
