/*
 * Declares shop infrastructure beans: a transactional event publisher, a bounded scheduler for
 * email work, and a security configurer. The configurer routes cart, checkout and order paths to
 * the guest checkout authorization manager.
 */
package run.halo.app.ecommerce.config;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.transaction.reactive.TransactionalEventPublisher;

import reactor.core.scheduler.Scheduler;
import reactor.core.scheduler.Schedulers;

import run.halo.app.security.authentication.SecurityConfigurer;

@Configuration(proxyBeanMethods = false)
class ShopConfiguration {

    @Bean
    TransactionalEventPublisher transactionalEventPublisher(ApplicationEventPublisher publisher) {
        return new TransactionalEventPublisher(publisher);
    }

    /**
     * A named bean, so callers can inject this particular scheduler by its qualifier.
     */
    @Bean("ecommerceEmailScheduler")
    Scheduler ecommerceEmailScheduler() {
        int cpuCores = Runtime.getRuntime().availableProcessors();
        // The thread cap scales with cores: 8 cores gives 80 threads. Up to 100000 tasks may be
        // queued, and threads carry the "ecommerce-email" name prefix.
        return Schedulers.newBoundedElastic(
            cpuCores * 10,
            100000,
            "ecommerce-email"
        );
    }

    /**
     * Cart, checkout and order endpoints are authorized by the guest checkout manager.
     */
    @Bean
    @Order(301)
    SecurityConfigurer shopAuthenticatedAuthorizationConfigurer(
        GuestCheckoutAuthorizationManager guestCheckout) {
        // Each of the three path patterns is authorized only by the guest checkout manager's
        // decision.
        return http -> http.authorizeExchange(spec -> spec
            .pathMatchers(
                "/shop/cart/**",
                "/shop/checkout/**",
                "/shop/order/**"
            )
            .access(guestCheckout));
    }
}
