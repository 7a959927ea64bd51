/*
 * Builds order codes from a prefix resolved from a template and the clock, followed by a random
 * UUID as 32 hex characters without dashes. The work runs on the bounded elastic scheduler, off
 * the caller's thread. Unrecognised placeholders in the template are logged and left as they are.
 */
package run.halo.app.ecommerce.service.impl;

import java.time.Clock;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Scheduler;
import reactor.core.scheduler.Schedulers;

import run.halo.app.ecommerce.service.OrderCodeGenerator;

public class UuidOrderCodeGenerator implements OrderCodeGenerator {

    private static final Logger log = LoggerFactory.getLogger(UuidOrderCodeGenerator.class);

    private final Clock clock;
    private final String prefixTemplate;
    private final Scheduler scheduler = Schedulers.boundedElastic();

    /**
     * Uses the system clock and an empty template, so the code is just the UUID hex.
     */
    public UuidOrderCodeGenerator() {
        this(Clock.systemDefaultZone(), "");
    }

    public UuidOrderCodeGenerator(Clock clock, String prefixTemplate) {
        this.clock = clock;
        this.prefixTemplate = prefixTemplate;
    }

    @Override
    public Mono<String> generateCode() {
        return Mono.fromCallable(() -> {
            String uuid = UUID.randomUUID().toString().replace("-", "");
            String prefix = PlaceholderResolver.resolve(clock, prefixTemplate);
            // The check runs on every call, so a bad template logs a warning for each generated
            // code.
            logUnrecognizedPlaceholders(prefixTemplate);
            return prefix + uuid;
        }).subscribeOn(scheduler);
    }

    private void logUnrecognizedPlaceholders(String template) {
        if (template == null || template.isEmpty()) {
            return;
        }
        // group(1) is the placeholder name that is checked, and group(0) is the whole token that
        // is logged.
        var matcher = PlaceholderResolver.PLACEHOLDER_PATTERN.matcher(template);
        while (matcher.find()) {
            String placeholder = matcher.group(1);
            if (!PlaceholderResolver.isKnownPlaceholder(placeholder)) {
                log.warn("Unrecognized placeholder '{}' in order code prefix, left as-is",
                    matcher.group(0));
            }
        }
    }
}
