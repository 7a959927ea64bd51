/*
 * Starts a separate Scalecube peer, then the example app seeded with the peer's discovery address,
 * and waits on the app's Microservices before any test runs. Clients receives three
 * GreetingService clients: one with default routing, one with a router chosen by bean name and one
 * with a router chosen by type. CountingRouter counts its route calls, so the tests can tell which
 * clients went through it.
 */
package org.springframework.boot.scalecube.beans;

import static org.assertj.core.api.Assertions.assertThat;

import io.scalecube.services.Microservices;
import io.scalecube.services.ServiceReference;
import io.scalecube.services.api.ServiceMessage;
import io.scalecube.services.registry.api.ServiceRegistry;
import io.scalecube.services.routing.RoundRobinServiceRouter;
import io.scalecube.services.routing.Router;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.scalecube.example.GreetingService;
import org.springframework.boot.scalecube.example.ScalecubeExampleApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

class EnableScalecubeTest {

    private static Microservices peer;

    private static ConfigurableApplicationContext ctx;

    @BeforeAll
    static void start() {
        // The peer starts first so its discovery address exists to seed the app.
        peer = ScalecubeExampleApplication.startPeer("peer");
        ctx = new SpringApplicationBuilder(ScalecubeExampleApplication.class, Clients.class)
                .run("--scalecube.seeds=" + peer.discoveryAddress());
        ScalecubeExampleApplication.awaitPeer(ctx.getBean(Microservices.class));
    }

    @AfterAll
    static void stop() {
        // Closed in reverse order of start.
        ctx.close();
        peer.close();
    }

    @Test
    void discoveredPeerIsCalledThroughInjectedClients() {
        // The example app's Greeter reaches the same peer.
        assertThat(ctx.getBean(ScalecubeExampleApplication.Greeter.class).greet("a")).isEqualTo("hello a from peer");
        Clients clients = ctx.getBean(Clients.class);
        assertThat(clients.plain.hello("b").block()).isEqualTo("hello b from peer");
        // Each injection point gets its own prototype proxy, so the plain and by-name clients are
        // distinct objects.
        assertThat(clients.plain).isInstanceOf(RouterConsumer.class).isNotSameAs(clients.byName);
    }

    @Test
    void selectionStrategyChoosesTheRouterByNameOrType() {
        CountingRouter router = ctx.getBean(CountingRouter.class);
        Clients clients = ctx.getBean(Clients.class);
        // The router bean is shared by both tests, so the count is read first rather than assumed
        // to be zero.
        int before = router.count.get();
        clients.plain.hello("c").block();
        // The plain client uses the ServiceCall's own router, so the count stays the same.
        assertThat(router.count.get()).isEqualTo(before);
        assertThat(clients.byName.hello("d").block()).isEqualTo("hello d from peer");
        assertThat(clients.byType.hello("e").block()).isEqualTo("hello e from peer");
        // Plus 2: one route each for byName and byType, since both resolve to this CountingRouter
        // bean.
        assertThat(router.count.get()).isEqualTo(before + 2);
    }

    @Configuration(proxyBeanMethods = false)
    static class Clients {

        @Autowired
        GreetingService plain;

        @Autowired
        @SelectionStrategy(router = "countingRouter")
        GreetingService byName;

        GreetingService byType;

        @Autowired
        void setByType(@SelectionStrategy(routerType = CountingRouter.class) GreetingService byType) {
            this.byType = byType;
        }

        @Bean
        static CountingRouter countingRouter() {
            return new CountingRouter();
        }
    }

    static class CountingRouter implements Router {

        final AtomicInteger count = new AtomicInteger();

        /**
         * The round-robin delegate does the actual choice of service reference.
         */
        private final Router delegate = new RoundRobinServiceRouter();

        @Override
        public Optional<ServiceReference> route(ServiceRegistry registry, ServiceMessage message) {
            this.count.incrementAndGet();
            return this.delegate.route(registry, message);
        }
    }
}
