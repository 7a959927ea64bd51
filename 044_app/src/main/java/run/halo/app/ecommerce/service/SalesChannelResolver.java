package run.halo.app.ecommerce.service;

import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.SalesChannel;

/**
 * Which sales channel a request or an admin order belongs to.
 */
public interface SalesChannelResolver {

    /**
     * The enabled channel named by the "X-Sales-Channel" header or "salesChannel" query
     * parameter, else the default channel.
     */
    Mono<SalesChannel> resolve(ServerWebExchange exchange);

    Mono<SalesChannel> getDefaultChannel();
}
