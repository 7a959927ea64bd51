// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.extension;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

/** Blocking access to the host's extension store. */
public interface ExtensionClient {

    <E extends Extension> Optional<E> fetch(Class<E> type, String name);

    <E extends Extension> List<E> list(Class<E> type, Predicate<E> predicate,
        Comparator<E> comparator);

    <E extends Extension> void update(E extension);
}
