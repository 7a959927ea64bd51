package org.springframework.boot.web.reactive.context.example;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.reactive.context.FoxHttpHandlerAdapter;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.http.server.reactive.ReactorHttpHandlerAdapter;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;
import reactor.netty.DisposableServer;
import reactor.netty.http.server.HttpServer;

/**
 * Example host app of the README: a WebFlux app that imports the adapter, plus a second server on
 * fox.port (a Reactor Netty server standing in for the server the adapter is made for) that hands
 * every request to the adapter.
 */
@SpringBootApplication
@Import(FoxHttpHandlerAdapter.class)
@RestController
public class FoxExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(FoxExampleApplication.class, args);
    }

    @GetMapping("/hello")
    public Mono<String> hello(@RequestParam(defaultValue = "world") String name) {
        return Mono.just("hello " + name);
    }

    @Bean(destroyMethod = "disposeNow")
    public DisposableServer foxServer(FoxHttpHandlerAdapter adapter, @Value("${fox.port:0}") int port) {
        return HttpServer.create().host("127.0.0.1").port(port)
                .handle(new ReactorHttpHandlerAdapter(adapter::request)).bindNow();
    }
}
