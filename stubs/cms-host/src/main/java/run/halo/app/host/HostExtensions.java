// Stand-in host program (not the real host CMS): the shortest start that runs the plug-in code.
package run.halo.app.host;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import reactor.core.publisher.Mono;

import run.halo.app.extension.Extension;
import run.halo.app.extension.ExtensionClient;
import run.halo.app.extension.ReactiveExtensionClient;
import run.halo.app.infra.SystemInfo;
import run.halo.app.infra.SystemInfoGetter;

/** The blocking extension client over the reactive store, and the host's system info. */
@Configuration(proxyBeanMethods = false)
class HostExtensions {

    @Bean
    ExtensionClient extensionClient(ReactiveExtensionClient client) {
        return new ExtensionClient() {
            @Override
            public <E extends Extension> Optional<E> fetch(Class<E> type, String name) {
                return client.fetch(type, name).blockOptional();
            }

            @Override
            public <E extends Extension> List<E> list(Class<E> type, Predicate<E> predicate,
                Comparator<E> comparator) {
                return client.list(type, predicate, comparator).collectList().block();
            }

            @Override
            public <E extends Extension> void update(E extension) {
                client.update(extension).block();
            }
        };
    }

    @Bean
    SystemInfoGetter systemInfoGetter(@Value("${host.version:2.22.0}") String version) {
        // Reports the version taken from host.version, not the version of the running build as the
        // host does.
        return () -> Mono.just(new SystemInfo(version));
    }
}
