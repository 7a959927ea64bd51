/*
 * Boots the example app on a random port and checks the adapter from two sides: over the second
 * Reactor Netty server that hands it requests, and by calling it directly with a mock response.
 */
package org.springframework.boot.web.reactive.context;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.reactive.context.example.FoxExampleApplication;
import org.springframework.http.HttpStatus;
import org.springframework.mock.http.server.reactive.MockServerHttpResponse;
import org.springframework.test.web.reactive.server.WebTestClient;

import reactor.netty.DisposableServer;

@SpringBootTest(classes = FoxExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class FoxHttpHandlerAdapterTest {

    @Autowired
    private DisposableServer foxServer;

    @Autowired
    private FoxHttpHandlerAdapter adapter;

    @Test
    void servesTheAppsHandlerChainOnAnotherServer() {
        // foxServer.port() is the second server's bound port, not the random WebFlux port, so
        // these requests reach the app only through the adapter.
        WebTestClient client = WebTestClient.bindToServer().baseUrl("http://127.0.0.1:" + this.foxServer.port()).build();
        client.get().uri("/hello?name=fox").exchange().expectStatus().isOk().expectBody(String.class).isEqualTo("hello fox");
        // An unmapped path keeps the 404 from the app's handler chain.
        client.get().uri("/missing").exchange().expectStatus().isNotFound();
    }

    @Test
    void aHandlerThatThrowsAtOnceGivesBadRequest() {
        MockServerHttpResponse response = new MockServerHttpResponse();
        // A null request makes handling fail at once. block() must still complete, with the
        // adapter having set 400 on the response instead of passing the error on.
        this.adapter.request(null, response).block();
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
    }
}
