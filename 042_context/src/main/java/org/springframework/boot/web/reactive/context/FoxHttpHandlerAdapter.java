/*
 * Forwards each reactive request and response pair to an HttpHandler and logs at trace level
 * whether handling completed or failed. Spring calls setApplicationContext after construction, and
 * that call replaces the constructor's handler with the context's own. Exceptions thrown
 * synchronously by handle become a 400 status.
 */
package org.springframework.boot.web.reactive.context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.http.HttpStatus;
import org.springframework.http.server.reactive.HttpHandler;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

@Component
public class FoxHttpHandlerAdapter implements ApplicationContextAware {

    private static Logger logger = LoggerFactory.getLogger(FoxHttpHandlerAdapter.class);

    private HttpHandler httpHandler;

    private ReactiveWebServerApplicationContext applicationContext;

    public FoxHttpHandlerAdapter(HttpHandler httpHandler) {
        this.httpHandler = httpHandler;
    }

    public Mono<Void> request(ServerHttpRequest foxRequest, ServerHttpResponse foxResponse) {

        try {
            // Errors signalled later inside the returned Mono are only logged and passed on to the
            // caller; they do not change the status.
            return httpHandler.handle(foxRequest, foxResponse)
                    .doOnError(error -> logger.trace(foxRequest.getPath() + "Failed to complete: " + error.getMessage()))
                    .doOnSuccess(aVoid -> logger.trace(foxRequest.getPath() + "Handling completed"));
        } catch (Exception ex) {
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to get request URI: " + ex.getMessage());
            }
            // Only exceptions thrown while calling handle reach this point; the 400 status is set
            // and an empty Mono completes the exchange.
            foxResponse.setStatusCode(HttpStatus.BAD_REQUEST);
            return Mono.empty();
        }
    }


    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // The cast accepts only a ReactiveWebServerApplicationContext; any other context type
        // throws ClassCastException here.
        this.applicationContext = (ReactiveWebServerApplicationContext) applicationContext;
        this.httpHandler = this.applicationContext.getHttpHandler();
    }


}
