package run.halo.app.ecommerce.service.impl;

import java.time.Clock;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.service.OrderCodeConfigService;
import run.halo.app.ecommerce.service.OrderCodeGenerator;

/**
 * Composite order code generator that routes to the appropriate
 * strategy based on configuration. Loads configuration asynchronously
 * and applies the selected strategy.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class CompositeOrderCodeGenerator implements OrderCodeGenerator {

    private final OrderCodeConfigService configService;

    /**
     * Every generator created here shares the JVM default-zone clock, so any dates in codes follow
     * the server's time zone.
     */
    private final Clock clock = Clock.systemDefaultZone();

    /**
     * Single Snowflake generator shared by every call, so its sequence state carries over.
     */
    private final SnowflakeIdGenerator snowflakeGenerator = new SnowflakeIdGenerator();

    @Override
    public Mono<String> generateCode() {
        // Config is read on every call, so a strategy change takes effect without a restart.
        return configService.getConfig()
                .flatMap(config -> {
                    OrderCodeGenerator generator = createGenerator(
                            config.strategy(),
                            config.prefix()
                    );
                    return generator.generateCode();
                });
    }

    private OrderCodeGenerator createGenerator(String strategy, String prefix) {
        // A null strategy makes this switch throw NullPointerException; unknown strings fall back
        // to uuid.
        return switch (strategy) {
            case "snowflake" -> {
                log.debug("Using Snowflake strategy for order code generation");
                // The shared Snowflake generator is reused on each call, so sequence state carries
                // over from one code to the next.
                yield new SnowflakeOrderCodeGenerator(snowflakeGenerator, clock, prefix);
            }
            case "uuid" -> new UuidOrderCodeGenerator(clock, prefix);
            default -> {
                log.warn("Unknown order code strategy '{}', falling back to uuid", strategy);
                yield new UuidOrderCodeGenerator(clock, prefix);
            }
        };
    }

}
