/*
 * Starts `ZjsExampleApplication` once on a random port, together with a health indicator that is
 * always down, capturing standard output during startup. The tests then check three things:
 * validation failures come back as code 2001 JSON bodies, calls through the RestTemplate are
 * logged under the `RestTemplateAspectLog` logger, and the startup health-check lines are printed.
 * The context and base URL are shared in static fields and closed in `stop()`.
 */
package org.springframework.boot.autoconfigure.zjs;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.zjs.mic.entity.ZjsResponseEntity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.validation.ValidationException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.boot.autoconfigure.zjs.advice.ExceptionControllerAdvice;
import org.springframework.boot.autoconfigure.zjs.example.ZjsExampleApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestOperations;

class ZjsStarterTest {

    private static ConfigurableApplicationContext ctx;

    private static String base;

    private static String startupLog;

    @BeforeAll
    static void start() {
        // Standard output is swapped for a buffer only during startup and restored in `finally`,
        // even if startup fails.
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            // Adding `DownIndicator` as a source gives the app a health indicator named `down`
            // next to the built-in ones.
            ctx = new SpringApplicationBuilder(ZjsExampleApplication.class, DownIndicator.class)
                    .run("--server.port=0", "--logging.level.RestTemplateAspectLog=DEBUG");
        } finally {
            System.setOut(out);
        }
        startupLog = captured.toString();
        // `local.server.port` holds the port actually bound for `server.port=0`.
        base = "http://localhost:" + ctx.getEnvironment().getProperty("local.server.port");
    }

    @AfterAll
    static void stop() {
        ctx.close();
    }

    @Test
    void validationErrorsBecomeCode2001Bodies() {
        RestOperations rest = ctx.getBean(RestOperations.class);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // An empty name fails validation. The expected message keeps its trailing space, so a
        // change in how messages are joined breaks this equality.
        assertThat(rest.postForObject(base + "/users", new HttpEntity<>("{\"name\":\"\"}", headers), String.class))
                .isEqualTo("{\"msg\":\"name is required \",\"code\":\"2001\"}");
        assertThat(rest.getForObject(base + "/pages?n=0", String.class))
                .isEqualTo("{\"msg\":\"n must be at least 1 \",\"code\":\"2001\"}");
        // Calls the handler directly with a bare `ValidationException`; its message is passed
        // through as `msg` with code 2001.
        ZjsResponseEntity<String> other = ctx.getBean(ExceptionControllerAdvice.class)
                .bindUnexpectedTypeExceptionHandler(new ValidationException("bad input"));
        assertThat(other.getMsg()).isEqualTo("bad input");
        assertThat(other.getCode()).isEqualTo("2001");
    }

    @Test
    void restTemplateCallsAreLoggedWithArgumentsResultAndErrors() {
        // Collects events from the aspect's logger; it is detached in `finally` so later tests do
        // not feed it.
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        Logger logger = (Logger) LoggerFactory.getLogger("RestTemplateAspectLog");
        logger.addAppender(appender);
        try {
            RestOperations rest = ctx.getBean(RestOperations.class);
            assertThat(rest.getForObject(base + "/pages?n=2", String.class)).isEqualTo("page 2");
            // Expects three messages, labelled request parameters, request result and elapsed
            // time, for the same call.
            assertThat(appender.list).extracting(ILoggingEvent::getFormattedMessage)
                    .anyMatch(m -> m.contains("请求参数") && m.contains("/pages?n=2"))
                    .anyMatch(m -> m.contains("请求结果") && m.contains("page 2"))
                    .anyMatch(m -> m.contains("请求耗时"));
            // an argument Jackson cannot write does not stop the call
            Object two = new Object() {
                @Override
                public String toString() {
                    return "2";
                }
            };
            // `{n}` is expanded from the object's `toString`, giving `/pages?n=2`.
            assertThat(rest.getForObject(base + "/pages?n={n}", String.class, two)).isEqualTo("page 2");
            // The unknown path returns 404, which the client raises; the aspect must log it at
            // ERROR with the exception label.
            assertThatThrownBy(() -> rest.getForObject(base + "/missing", String.class))
                    .isInstanceOf(HttpClientErrorException.class);
            assertThat(appender.list).anyMatch(e -> e.getLevel() == Level.ERROR && e.getFormattedMessage().contains("异常"));
        } finally {
            logger.detachAppender(appender);
        }
    }

    @Test
    void startupLogsEachHealthIndicator() {
        // Expects a success line for `diskSpace`, an exception line for `down` and the overall
        // failure line, all from startup output.
        assertThat(startupLog).contains("健康检查成功  检查项 diskSpace").contains("健康检查异常  检查项 down")
                .contains("健康检查失败！");
    }

    @Configuration
    static class DownIndicator {

        @Bean
        HealthIndicator downHealthIndicator() {
            // Always reports DOWN, with `reason=test`, so the failure branch of the startup health
            // check runs.
            return () -> Health.down().withDetail("reason", "test").build();
        }
    }
}
