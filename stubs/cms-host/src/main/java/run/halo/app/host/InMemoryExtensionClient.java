// Stand-in host program (not the real host CMS): the shortest start that runs the plug-in code.
package run.halo.app.host;

import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.springframework.stereotype.Component;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.extension.Extension;
import run.halo.app.extension.ReactiveExtensionClient;

/** The host's extension store, kept in memory by type and name. */
@Component
public class InMemoryExtensionClient implements ReactiveExtensionClient {

    private final Map<Class<?>, Map<String, Extension>> store = new ConcurrentHashMap<>();

    private Map<String, Extension> of(Class<?> type) {
        return store.computeIfAbsent(type, t -> new ConcurrentHashMap<>());
    }

    @Override
    public <E extends Extension> Mono<E> fetch(Class<E> type, String name) {
        return Mono.justOrEmpty(name).mapNotNull(n -> type.cast(of(type).get(n)));
    }

    @Override
    public <E extends Extension> Flux<E> list(Class<E> type, Predicate<E> predicate,
        Comparator<E> comparator) {
        var items = of(type).values().stream().map(type::cast)
            .filter(e -> predicate == null || predicate.test(e));
        if (comparator != null) {
            items = items.sorted(comparator);
        }
        return Flux.fromStream(items.toList().stream());
    }

    @Override
    public <E extends Extension> Mono<E> create(E extension) {
        return Mono.fromCallable(() -> {
            var metadata = extension.getMetadata();
            metadata.setVersion(1L);
            var previous = of(extension.getClass()).putIfAbsent(metadata.getName(), extension);
            if (previous != null) {
                throw new IllegalStateException("Extension exists: " + metadata.getName());
            }
            return extension;
        });
    }

    @Override
    public <E extends Extension> Mono<E> update(E extension) {
        return Mono.fromCallable(() -> {
            var metadata = extension.getMetadata();
            of(extension.getClass()).compute(metadata.getName(), (name, existing) -> {
                if (existing == null) {
                    throw new IllegalStateException("Extension not found: " + name);
                }
                if (existing != extension && metadata.getVersion() != null
                    && !metadata.getVersion().equals(existing.getMetadata().getVersion())) {
                    throw new ConcurrentModificationException("Stale extension: " + name);
                }
                var version = existing.getMetadata().getVersion();
                metadata.setVersion(version == null ? 1L : version + 1);
                return extension;
            });
            return extension;
        });
    }

    @Override
    public <E extends Extension> Mono<E> delete(E extension) {
        return Mono.fromCallable(() -> {
            of(extension.getClass()).remove(extension.getMetadata().getName());
            return extension;
        });
    }
}
