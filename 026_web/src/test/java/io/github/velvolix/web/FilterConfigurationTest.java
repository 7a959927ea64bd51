/*
 * Checks, with a bare web context, that FilterConfiguration registers a filter only when that
 * filter's enabled property is set. It also checks that the XSS registration carries its URL
 * patterns and init parameters.
 */
package io.github.velvolix.web;

import static org.assertj.core.api.Assertions.assertThat;

import io.github.velvolix.web.configuration.FilterConfiguration;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.boot.web.servlet.FilterRegistrationBean;

class FilterConfigurationTest {

    private final WebApplicationContextRunner runner = new WebApplicationContextRunner()
            .withUserConfiguration(FilterConfiguration.class);

    @Test
    void registersOnlyTheEnabledFilters() {
        this.runner.run(ctx -> assertThat(ctx.getBeansOfType(FilterRegistrationBean.class)).isEmpty());
        this.runner.withPropertyValues("xss.enabled=true", "xss.url-patterns=/a/*, /b/*").run(ctx -> {
            assertThat(ctx.getBeansOfType(FilterRegistrationBean.class)).containsOnlyKeys("xssFilterRegistration");
            FilterRegistrationBean<?> xss = ctx.getBean("xssFilterRegistration", FilterRegistrationBean.class);
            assertThat(xss.getUrlPatterns()).containsExactly("/a/*", "/b/*");
            // An unset flag appears as false, while an unset excludes list is left out of the init
            // parameters entirely.
            assertThat(xss.getInitParameters()).containsEntry("enabled", "true")
                    .containsEntry("isIncludeRichText", "false").doesNotContainKey("excludes");
        });
        this.runner.withPropertyValues("context.enabled=true", "cors.enabled=true").run(ctx ->
                assertThat(ctx.getBeansOfType(FilterRegistrationBean.class))
                        .containsOnlyKeys("contextFilterRegistration", "corsFilterRegistration"));
    }
}
