// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.extension;

import java.util.HashSet;
import java.util.Set;

import org.springframework.data.domain.Sort;

import run.halo.app.extension.index.query.Condition;

public final class ExtensionUtil {

    private ExtensionUtil() {
    }

    public static Condition notDeleting() {
        return extension -> extension.getMetadata().getDeletionTimestamp() == null;
    }

    public static Sort defaultSort() {
        return Sort.by("metadata.name");
    }

    public static boolean isDeleted(Extension extension) {
        return extension.getMetadata().getDeletionTimestamp() != null;
    }

    public static void addFinalizers(Metadata metadata, Set<String> finalizers) {
        var current = metadata.getFinalizers() == null
            ? new HashSet<String>() : new HashSet<>(metadata.getFinalizers());
        current.addAll(finalizers);
        metadata.setFinalizers(current);
    }

    public static void removeFinalizers(Metadata metadata, Set<String> finalizers) {
        if (metadata.getFinalizers() != null) {
            var current = new HashSet<>(metadata.getFinalizers());
            current.removeAll(finalizers);
            metadata.setFinalizers(current);
        }
    }
}
