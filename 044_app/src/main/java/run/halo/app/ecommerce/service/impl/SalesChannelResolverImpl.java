/*
 * Picks the sales channel of a request from a code in the X-Sales-Channel header, or from the
 * salesChannel query parameter when the header is blank, and looks it up among enabled channels;
 * with no code at all, it returns the enabled default channel.
 */
package run.halo.app.ecommerce.service.impl;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.SalesChannel;
import run.halo.app.ecommerce.repository.SalesChannelRepository;
import run.halo.app.ecommerce.service.SalesChannelResolver;

@Service
@RequiredArgsConstructor
class SalesChannelResolverImpl implements SalesChannelResolver {

    private final SalesChannelRepository salesChannelRepository;

    @Override
    public Mono<SalesChannel> resolve(ServerWebExchange exchange) {
        var request = exchange.getRequest();
        var code = request.getHeaders().getFirst("X-Sales-Channel");
        if (!StringUtils.hasText(code)) {
            code = request.getQueryParams().getFirst("salesChannel");
        }
        if (StringUtils.hasText(code)) {
            // A code that names no enabled channel gives an empty result and does not fall back to
            // the default channel.
            return salesChannelRepository.findByCodeAndIsEnabledTrue(code.trim());
        }
        return getDefaultChannel();
    }

    @Override
    public Mono<SalesChannel> getDefaultChannel() {
        return salesChannelRepository.findFirstByIsDefaultTrueAndIsEnabledTrue();
    }
}
