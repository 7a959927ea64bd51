// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.extension;

import java.util.Map;

public final class MetadataUtil {

    private MetadataUtil() {
    }

    public static Map<String, String> nullSafeAnnotations(Extension extension) {
        var annotations = extension.getMetadata().getAnnotations();
        return annotations == null ? Map.of() : annotations;
    }
}
