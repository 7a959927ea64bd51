// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.extension.index.query;

import java.util.Objects;

import org.springframework.beans.PropertyAccessorFactory;

public final class Queries {

    private Queries() {
    }

    /** The field at the dotted path (e.g. "spec.phone") equals the value. */
    public static Condition equal(String fieldPath, String value) {
        return extension -> {
            var accessor = PropertyAccessorFactory.forBeanPropertyAccess(extension);
            accessor.setAutoGrowNestedPaths(false);
            return Objects.equals(value, Objects.toString(accessor.getPropertyValue(fieldPath),
                null));
        };
    }
}
