/*
 * Keeps one pending code per key in a concurrent map. put replaces any earlier code and restarts
 * the five-minute window, and verify consumes a matching code. An expired entry is removed only
 * when a verify finds it.
 */
package run.halo.app.security.sudo;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;
import org.springframework.web.server.ServerWebInputException;

import reactor.core.publisher.Mono;

/**
 * Sudo codes kept in memory for five minutes; a code can be used once, and a wrong code is
 * refused.
 */
@Component
public class InMemorySudoCodeStore {

    static final Duration TTL = Duration.ofMinutes(5);

    private final Map<String, Entry> codes = new ConcurrentHashMap<>();

    private final Clock clock = Clock.systemUTC();

    private record Entry(String code, Instant expiresAt) {
    }

    public Mono<Void> put(String key, String code) {
        return Mono.fromRunnable(() -> codes.put(key, new Entry(code, clock.instant().plus(TTL))));
    }

    public Mono<Void> verify(String key, String code) {
        return Mono.defer(() -> {
            var entry = codes.get(key);
            if (entry == null || entry.expiresAt().isBefore(clock.instant())) {
                codes.remove(key);
                return Mono.error(new ServerWebInputException("Verification code expired"));
            }
            // A wrong code leaves the entry in place, so the caller can try again until it
            // expires; the given code is trimmed before the comparison.
            if (code == null || !entry.code().equals(code.trim())) {
                return Mono.error(new ServerWebInputException("Invalid verification code"));
            }
            // Removing only this exact entry means that of two concurrent correct attempts just
            // one succeeds, and a code that put replaced in the meantime is not taken.
            if (!codes.remove(key, entry)) {
                return Mono.error(new ServerWebInputException("Verification code expired"));
            }
            return Mono.empty();
        });
    }
}
