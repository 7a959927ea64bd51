package run.halo.app.ecommerce.util;

import org.springframework.security.authentication.AuthenticationTrustResolver;
import org.springframework.security.authentication.AuthenticationTrustResolverImpl;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.ReactiveSecurityContextHolder;
import org.springframework.security.core.context.SecurityContext;

import reactor.core.publisher.Mono;

/**
 * The signed-in user of the current request.
 */
public final class SecurityUtils {

    private static final AuthenticationTrustResolver TRUST_RESOLVER =
        new AuthenticationTrustResolverImpl();

    private SecurityUtils() {
    }

    /**
     * True for a real (not anonymous) authentication; never empty.
     */
    public static Mono<Boolean> isAuthenticated() {
        return authentication()
            .map(TRUST_RESOLVER::isAuthenticated)
            .defaultIfEmpty(false);
    }

    /**
     * The user name of a real authentication; empty for anonymous requests.
     */
    public static Mono<String> currentUsername() {
        return authentication()
            .filter(TRUST_RESOLVER::isAuthenticated)
            .map(Authentication::getName);
    }

    private static Mono<Authentication> authentication() {
        return ReactiveSecurityContextHolder.getContext()
            .mapNotNull(SecurityContext::getAuthentication);
    }
}
