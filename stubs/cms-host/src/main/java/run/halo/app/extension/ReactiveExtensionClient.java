// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.extension;

import java.util.Comparator;
import java.util.function.Predicate;

import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.data.domain.Sort;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/** Reads and writes extensions of the host's store. */
public interface ReactiveExtensionClient {

    <E extends Extension> Mono<E> fetch(Class<E> type, String name);

    <E extends Extension> Flux<E> list(Class<E> type, Predicate<E> predicate,
        Comparator<E> comparator);

    <E extends Extension> Mono<E> create(E extension);

    <E extends Extension> Mono<E> update(E extension);

    <E extends Extension> Mono<E> delete(E extension);

    /** Every extension of the type that meets the options, ordered by the sort's field paths. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    default <E extends Extension> Flux<E> listAll(Class<E> type, ListOptions options, Sort sort) {
        Comparator<E> comparator = null;
        for (var order : sort) {
            Comparator<E> next = Comparator.comparing(
                e -> (Comparable) PropertyAccessorFactory.forBeanPropertyAccess(e)
                    .getPropertyValue(order.getProperty()),
                Comparator.nullsLast(Comparator.naturalOrder()));
            next = order.isAscending() ? next : next.reversed();
            comparator = comparator == null ? next : comparator.thenComparing(next);
        }
        return list(type, options::test, comparator);
    }

    /** Kinds without a class: this host registers none, so every such kind is unknown. */
    default Mono<Unstructured> fetch(GroupVersionKind gvk, String name) {
        return Mono.error(new run.halo.app.extension.exception.SchemeNotFoundException(
            "No scheme for " + gvk));
    }
}
