/*
 * Starts a Spring context with one of three configurations to check how handlers found by the
 * package scan are registered under their group and routes. A comma-separated route list gives one
 * handler under every route, and a blank after the comma is dropped. A route claimed twice in one
 * group makes startup fail.
 */
package com.ellerix.component.autoconfigure.dispatch;

import static org.assertj.core.api.Assertions.assertThat;

import com.ellerix.component.autoconfigure.dispatch.anno.EnableDispatchHandler;
import com.ellerix.component.autoconfigure.dispatch.interfaces.DispatchHandlerInterface;
import com.ellerix.dispatchtest.grouped.XyHandler;
import com.ellerix.dispatchtest.spaced.AbHandler;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class DispatchHandlerRulesTest {

    @EnableDispatchHandler(basePackage = "com.ellerix.dispatchtest.grouped")
    static class Grouped {
    }

    @EnableDispatchHandler(basePackage = "com.ellerix.dispatchtest.clash")
    static class Clash {
    }

    @EnableDispatchHandler(basePackage = "com.ellerix.dispatchtest.spaced")
    static class Spaced {
    }

    @Test
    void aRouteListIsSplitOnCommasWithinTheHandlersGroup() {
        new ApplicationContextRunner().withUserConfiguration(Grouped.class).run(context -> {
            DispatchHandlerResolver resolver = context.getBean(DispatchHandlerResolver.class);
            DispatchHandlerInterface handler = resolver.resolve("g", "x");
            // Both routes of the list resolve to the same bean. The group is part of the key, so
            // route "x" of the default group finds nothing.
            assertThat(handler).isInstanceOf(XyHandler.class).isSameAs(resolver.resolve("g", "y"));
            assertThat(resolver.<Object>resolve("default", "x")).isNull();
            // The bean name joins the class, the group and the routes.
            assertThat(context.containsBean("XyHandler::g..x&y")).isTrue();
            assertThat(handler.getGenericTypes()).containsExactly(String.class);
            assertThat(handler.getGenericReturnType()).isNull();
        });
    }

    @Test
    void aRouteAfterACommaAndABlankIsFoundByItsName() {
        new ApplicationContextRunner().withUserConfiguration(Spaced.class).run(context -> assertThat(
                context.getBean(DispatchHandlerResolver.class).<Object>resolve("default", "b")).isInstanceOf(AbHandler.class));
    }

    @Test
    void aRouteClaimedTwiceInOneGroupStopsStartup() {
        // The context fails to start, and the root cause message names the group and the
        // duplicated route.
        new ApplicationContextRunner().withUserConfiguration(Clash.class).run(context -> assertThat(context)
                .hasFailed().getFailure().hasRootCauseMessage("group [default] route [same] 重复定义"));
    }
}
