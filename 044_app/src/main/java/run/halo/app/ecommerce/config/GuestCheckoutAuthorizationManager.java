/*
 * Decides access to protected shop endpoints reactively. Any request whose authentication the
 * trust resolver counts as authenticated is granted at once. Otherwise the decision comes from the
 * shop configuration's guest checkout flag. Every missing, empty or failing path ends in a denial.
 */
package run.halo.app.ecommerce.config;

import lombok.RequiredArgsConstructor;

import org.springframework.security.authentication.AuthenticationTrustResolver;
import org.springframework.security.authentication.AuthenticationTrustResolverImpl;
import org.springframework.security.authorization.AuthorizationDecision;
import org.springframework.security.authorization.AuthorizationResult;
import org.springframework.security.authorization.ReactiveAuthorizationManager;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.server.authorization.AuthorizationContext;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.model.ShopSetting;
import run.halo.app.ecommerce.service.ShopService;

/**
 * Allows anonymous guest checkout endpoints only when the owner enables guest checkout explicitly.
 * Authenticated users are always allowed to access cart/checkout/order endpoints regardless of the
 * shop setting.
 */
@Component
@RequiredArgsConstructor
public class GuestCheckoutAuthorizationManager
    implements ReactiveAuthorizationManager<AuthorizationContext> {

    private final ShopService shopService;

    /**
     * The default resolver treats anonymous tokens as not authenticated, so anonymous visitors
     * fall through to the shop setting check.
     */
    private final AuthenticationTrustResolver authenticationTrustResolver =
        new AuthenticationTrustResolverImpl();

    @Override
    public Mono<AuthorizationResult> authorize(Mono<Authentication> authentication,
        AuthorizationContext context) {
        // An empty authentication and a filtered-out anonymous one both reach switchIfEmpty. The
        // deferral means the shop config is fetched only in that case.
        return authentication
            .filter(authenticationTrustResolver::isAuthenticated)
            .map(authenticated -> (AuthorizationResult) new AuthorizationDecision(true))
            .switchIfEmpty(Mono.defer(this::anonymousDecision));
    }

    private Mono<AuthorizationResult> anonymousDecision() {
        // A null flag makes map signal an error, and onErrorReturn turns that into a denial. An
        // empty config also yields false, so only an explicit true grants access.
        return shopService.getShopConfig()
            .map(ShopSetting::getGuestCheckoutEnabled)
            .map(enabled -> (AuthorizationResult) new AuthorizationDecision(Boolean.TRUE.equals(enabled)))
            .defaultIfEmpty(new AuthorizationDecision(false))
            .onErrorReturn(new AuthorizationDecision(false));
    }
}
