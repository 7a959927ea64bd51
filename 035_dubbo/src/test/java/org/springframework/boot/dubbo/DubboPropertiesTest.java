/*
 * Checks the binding of the four dubbo property classes in a small context built from the example
 * app: first the defaults with no properties set, then a set of overrides that includes an indexed
 * registries list. Each run builds a fresh context, so the tests share no bound state.
 */
package org.springframework.boot.dubbo;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.boot.dubbo.autoconfigure.DubboConsumer;
import org.springframework.boot.dubbo.autoconfigure.DubboProtocol;
import org.springframework.boot.dubbo.autoconfigure.DubboProvider;
import org.springframework.boot.dubbo.autoconfigure.DubboRegistry;
import org.springframework.boot.dubbo.bo.RegistryBo;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class DubboPropertiesTest {

    /**
     * ApplicationContextRunner is immutable, and withPropertyValues returns a new runner, so this
     * field stays property-free for the defaults test.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withUserConfiguration(DubboExampleApplication.class);

    @Test
    void defaultsApplyWhenNothingIsSet() {
        this.runner.run(ctx -> {
            DubboConsumer consumer = ctx.getBean(DubboConsumer.class);
            assertThat(consumer.getTimeout()).isEqualTo(10000);
            assertThat(consumer.getFilter()).isEqualTo("interfaceLogFilter");
            assertThat(consumer.getCheck()).isFalse();
            DubboProvider provider = ctx.getBean(DubboProvider.class);
            assertThat(provider.getDelay()).isEqualTo(-1);
            assertThat(provider.getPayload()).isEqualTo(8388608);
            DubboProtocol protocol = ctx.getBean(DubboProtocol.class);
            assertThat(protocol.getName()).isEqualTo("dubbo");
            assertThat(protocol.getPort()).isEqualTo(20880);
            assertThat(protocol.isAccessLog()).isTrue();
            DubboRegistry registry = ctx.getBean(DubboRegistry.class);
            assertThat(registry.getProtocol()).isEqualTo("zookeeper");
            // file defaults to an empty string, while registries stays null because no entry is
            // bound.
            assertThat(registry.getFile()).isEmpty();
            assertThat(registry.getRegistries()).isNull();
        });
    }

    @Test
    void settingsBindIncludingTheRegistryList() {
        // Relaxed binding maps access-log to accessLog; registries[0] and registries[1] create two
        // RegistryBo entries.
        this.runner.withPropertyValues("dubbo.consumer.timeout=3000", "dubbo.consumer.check=true",
                "dubbo.provider.retries=2", "dubbo.protocol.port=20990", "dubbo.protocol.access-log=false",
                "dubbo.registry.register=false",
                "dubbo.registry.registries[0].address=127.0.0.1:2181", "dubbo.registry.registries[0].group=a",
                "dubbo.registry.registries[1].address=127.0.0.1:2182", "dubbo.registry.registries[1].subscribe=false")
                .run(ctx -> {
                    assertThat(ctx.getBean(DubboConsumer.class).getTimeout()).isEqualTo(3000);
                    assertThat(ctx.getBean(DubboConsumer.class).getCheck()).isTrue();
                    assertThat(ctx.getBean(DubboProvider.class).getRetries()).isEqualTo(2);
                    assertThat(ctx.getBean(DubboProtocol.class).getPort()).isEqualTo(20990);
                    assertThat(ctx.getBean(DubboProtocol.class).isAccessLog()).isFalse();
                    DubboRegistry registry = ctx.getBean(DubboRegistry.class);
                    assertThat(registry.isRegister()).isFalse();
                    assertThat(registry.getRegistries()).extracting(RegistryBo::getAddress)
                            .containsExactly("127.0.0.1:2181", "127.0.0.1:2182");
                    assertThat(registry.getRegistries().get(0).getGroup()).isEqualTo("a");
                    // Fields left unset in an entry stay null; entry 1 has subscribe false but no
                    // group.
                    assertThat(registry.getRegistries().get(1).getSubscribe()).isFalse();
                });
    }
}
