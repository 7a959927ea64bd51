/*
 * main starts a serving peer first, passes its discovery address to the Spring context as the
 * scalecube.seeds argument, waits until the context's node has seen an endpoint, then calls greet
 * once. The beans form a chain: the seeds build a DiscoveryInitializer, the Microservices node
 * uses it for its discovery, and the node supplies the ServiceCall bean. Both nodes are closed in
 * reverse order by the nested try-with-resources.
 */
package org.springframework.boot.scalecube.example;

import io.scalecube.net.Address;
import io.scalecube.services.Microservices;
import io.scalecube.services.ServiceCall;
import io.scalecube.services.discovery.ScalecubeServiceDiscovery;
import io.scalecube.services.routing.RandomServiceRouter;
import io.scalecube.services.transport.rsocket.RSocketServiceTransport;
import io.scalecube.transport.netty.tcp.TcpTransportFactory;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.scalecube.beans.EnableScalecube;
import org.springframework.boot.scalecube.beans.SelectionStrategy;
import org.springframework.boot.scalecube.discovery.DiscoveryInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;

import reactor.core.publisher.Mono;

/**
 * Example host app of the README: a Scalecube node that discovers its peers from
 * scalecube.seeds and calls their GreetingService through an injected client. Its main also starts
 * a peer that serves the GreetingService.
 */
@SpringBootApplication
@EnableScalecube(GreetingService.class)
public class ScalecubeExampleApplication {

    public static void main(String[] args) {
        // The peer must be running before the context starts, so that its address exists to seed
        // from; it is closed last, after the context.
        try (Microservices peer = startPeer("peer")) {
            String seeds = "--scalecube.seeds=" + peer.discoveryAddress();
            try (ConfigurableApplicationContext ctx = SpringApplication.run(ScalecubeExampleApplication.class, seeds)) {
                // Discovery finds peers asynchronously, so without this wait the first call could
                // find no endpoint to route to.
                awaitPeer(ctx.getBean(Microservices.class));
                // With the peer named "peer", this prints "hello scalecube from peer".
                System.out.println(ctx.getBean(Greeter.class).greet("scalecube"));
            }
        }
    }

    @Bean
    public DiscoveryInitializer discoveryInitializer(@Value("${scalecube.seeds:}") List<String> seeds) {
        // Each seed text is parsed into an Address; an empty list gives a node with no seed
        // members.
        List<Address> seedAddresses = seeds.stream().map(Address::from).collect(Collectors.toList());
        // The returned lambda builds a fresh discovery for the given endpoint: TCP transport, the
        // endpoint as membership metadata, and the parsed seeds as the members to contact.
        return endpoint -> new ScalecubeServiceDiscovery()
                .transport(cfg -> cfg.transportFactory(new TcpTransportFactory()))
                .options(cfg -> cfg.metadata(endpoint))
                .membership(cfg -> cfg.seedMembers(seedAddresses));
    }

    /**
     * close runs when the context shuts down, which stops the node together with the application.
     */
    @Bean(destroyMethod = "close")
    public Microservices microservices(DiscoveryInitializer discoveryInitializer) {
        // startAwait blocks until the node has started, so beans that depend on it receive a
        // running node.
        return Microservices.builder().discovery(discoveryInitializer::apply)
                .transport(RSocketServiceTransport::new).startAwait();
    }

    @Bean
    public ServiceCall serviceCall(Microservices microservices) {
        // Exposes the node's own ServiceCall for injection, bound to its transport and the
        // endpoints it has discovered.
        return microservices.call();
    }

    @Bean
    public Greeter greeter(@SelectionStrategy(routerType = RandomServiceRouter.class) GreetingService greetingService) {
        // block() waits for the remote reply and turns the asynchronous hello into a plain String;
        // a failed call surfaces as an exception from greet.
        return name -> greetingService.hello(name).block();
    }

    /**
     * Synchronous facade, so callers need no Reactor types.
     */
    public interface Greeter {
        String greet(String name);
    }

    /** A node that serves the GreetingService, with no seeds of its own. */
    public static Microservices startPeer(String name) {
        // Discovery gets no seed members, so this node contacts no one itself and is found through
        // its discovery address; it registers one GreetingService that echoes the caller's text
        // and its own name.
        return Microservices.builder()
                .discovery(endpoint -> new ScalecubeServiceDiscovery()
                        .transport(cfg -> cfg.transportFactory(new TcpTransportFactory()))
                        .options(cfg -> cfg.metadata(endpoint)))
                .transport(RSocketServiceTransport::new)
                .services((GreetingService) who -> Mono.just("hello " + who + " from " + name))
                .startAwait();
    }

    /** Waits until the node has discovered a remote endpoint. */
    public static void awaitPeer(Microservices node) {
        // A 20 s budget polled every 100 ms allows about 200 checks before failing.
        long deadline = System.currentTimeMillis() + 20_000;
        while (node.serviceEndpoints().isEmpty()) {
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("no peer discovered");
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before failing, so callers can still see the
                // interruption.
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }
}
