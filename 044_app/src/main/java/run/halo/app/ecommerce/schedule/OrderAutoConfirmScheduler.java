/*
 * Every ten minutes (a fixed rate of 600000 ms), asks OrderService to confirm receipt of orders
 * whose auto confirmation deadline has passed, and logs how many it confirmed.
 */
package run.halo.app.ecommerce.schedule;

import java.time.Duration;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.service.OrderService;

/**
 * Scheduled job that auto-confirms the receipt of orders once their confirmation deadline has
 * passed.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class OrderAutoConfirmScheduler {

    private static final Duration EXECUTION_TIMEOUT = Duration.ofSeconds(60);

    private final OrderService orderService;

    @Scheduled(fixedRate = 600000)
    public Mono<Void> autoConfirmReceivedOrders() {
        // Deferring the call means the service work starts only when the returned Mono is
        // subscribed. A run that takes longer than 60 seconds fails with a timeout, and that error
        // is logged.
        return Mono.defer(() -> {
            log.debug("Auto confirming receipt of orders past their confirmation deadline");
            return orderService.autoConfirmReceivedOrders();
        })
            .timeout(EXECUTION_TIMEOUT)
            .doOnSuccess(count -> {
                log.debug("Orders auto confirmed: {}", count);
                // count is null when the service completes empty, so only a positive count is
                // logged at info.
                if (count != null && count > 0) {
                    log.info("Auto confirmed receipt for {} orders", count);
                }
            })
            .doOnError(t -> log.error("Failed to auto confirm receipt of orders", t))
            .then();
    }
}
