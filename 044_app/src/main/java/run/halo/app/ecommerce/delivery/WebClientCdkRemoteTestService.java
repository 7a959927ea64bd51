/*
 * Sends one request built from the CDK config with a shared WebClient and reports the result as a
 * CdkRemoteTestResponse. Each outcome of the exchange, including failure, becomes a response value
 * rather than an error signal.
 */
package run.halo.app.ecommerce.delivery;

import java.time.Duration;

import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.model.CdkDeliveryConfig;
import run.halo.app.ecommerce.model.CdkRemoteTestResponse;

@Component
class WebClientCdkRemoteTestService implements CdkRemoteTestService {

    private final WebClient webClient = WebClient.create();

    @Override
    public Mono<CdkRemoteTestResponse> test(CdkDeliveryConfig config) {
        // A missing config or a blank URL returns a failure without a status, and no request is
        // sent.
        if (config == null || !StringUtils.hasText(config.remoteUrl())) {
            return Mono.just(new CdkRemoteTestResponse(false, null, "Remote URL is required"));
        }
        // The method name is upper-cased, so "post" becomes POST; a blank method falls back to
        // GET.
        var method = StringUtils.hasText(config.method())
            ? HttpMethod.valueOf(config.method().toUpperCase()) : HttpMethod.GET;
        return webClient.method(method)
            .uri(config.remoteUrl())
            .headers(headers -> {
                if (config.headers() != null) {
                    config.headers().forEach(headers::add);
                }
            })
            .exchangeToMono(response -> response.bodyToMono(String.class)
                .defaultIfEmpty("")
                .map(body -> new CdkRemoteTestResponse(response.statusCode().is2xxSuccessful(),
                    response.statusCode().value(), body)))
            .timeout(Duration.ofSeconds(10))
            .onErrorResume(e -> Mono.just(new CdkRemoteTestResponse(false, null, e.getMessage())));
    }
}
