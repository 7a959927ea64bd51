package run.halo.appstore.credential;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

import reactor.core.publisher.Mono;

/**
 * The Store personal access token of this instance (setting appstore.store-token); empty when
 * none is set, and Store calls then go out anonymously.
 */
@Component
public class StoreCredentialService {

    private final String token;

    public StoreCredentialService(@Value("${appstore.store-token:}") String token) {
        this.token = token;
    }

    public Mono<String> getToken() {
        return StringUtils.hasText(token) ? Mono.just(token.trim()) : Mono.empty();
    }
}
