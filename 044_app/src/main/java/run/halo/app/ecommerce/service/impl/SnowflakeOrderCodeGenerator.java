/*
 * Builds order codes by resolving a prefix template against the clock and appending the next
 * number from the id generator. The work runs inside Mono.fromCallable, so each subscription draws
 * a fresh id and resolves the prefix at that moment. Placeholders the resolver does not recognize
 * stay in the prefix unchanged and are only logged.
 */
package run.halo.app.ecommerce.service.impl;

import java.time.Clock;
import java.util.regex.Matcher;

import lombok.extern.slf4j.Slf4j;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.service.OrderCodeGenerator;

@Slf4j
public class SnowflakeOrderCodeGenerator implements OrderCodeGenerator {

    private final SnowflakeIdGenerator idGenerator;
    private final Clock clock;
    private final String prefixTemplate;

    public SnowflakeOrderCodeGenerator() {
        // The no-argument form uses a new id generator, the system clock in the default zone and
        // an empty template.
        this(new SnowflakeIdGenerator(), Clock.systemDefaultZone(), "");
    }

    public SnowflakeOrderCodeGenerator(
        SnowflakeIdGenerator idGenerator, Clock clock, String prefixTemplate) {
        this.idGenerator = idGenerator;
        this.clock = clock;
        this.prefixTemplate = prefixTemplate;
    }

    @Override
    public Mono<String> generateCode() {
        return Mono.fromCallable(() -> {
            long id = idGenerator.nextId();
            var prefix = PlaceholderResolver.resolve(clock, prefixTemplate);
            // The scan runs on every generated code, so an unknown placeholder logs one warning
            // per code.
            logUnrecognizedPlaceholders(prefixTemplate);
            return prefix + id;
        });
    }

    private void logUnrecognizedPlaceholders(String template) {
        // A null or empty template holds no placeholders, so the scan is skipped.
        if (template == null || template.isEmpty()) {
            return;
        }
        Matcher matcher = PlaceholderResolver.PLACEHOLDER_PATTERN.matcher(template);
        while (matcher.find()) {
            // Group 1 is checked against the known names, while the warning shows group 0, the
            // whole placeholder as written.
            String placeholder = matcher.group(1);
            if (!PlaceholderResolver.isKnownPlaceholder(placeholder)) {
                log.warn("Unrecognized placeholder '{}' in order code prefix, left as-is",
                    matcher.group(0));
            }
        }
    }
}
