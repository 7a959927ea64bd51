// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.extension.index.query;

import java.util.function.Predicate;

import run.halo.app.extension.Extension;

/** A condition on an extension's fields, as list options carry it. */
@FunctionalInterface
public interface Condition extends Predicate<Extension> {
}
