// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.extension;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** An extension held as a plain JSON-like map, for kinds the caller has no class for. */
public class Unstructured implements Extension {

    private final Map<String, Object> data;

    @JsonCreator
    public Unstructured(Map<String, Object> data) {
        this.data = data;
    }

    @JsonValue
    public Map<String, Object> getData() {
        return data;
    }

    public void setApiVersion(String apiVersion) {
        data.put("apiVersion", apiVersion);
    }

    public void setKind(String kind) {
        data.put("kind", kind);
    }

    public void setMetadata(Metadata metadata) {
        var map = new LinkedHashMap<String, Object>();
        map.put("name", metadata.getName());
        map.put("annotations", metadata.getAnnotations());
        data.put("metadata", map);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Metadata getMetadata() {
        // Builds a detached Metadata holding only the name and annotations read from the map, so
        // setting fields on the result leaves the data map unchanged, unlike the host's
        // unstructured metadata, which writes through to the map.
        var metadata = new Metadata();
        getNestedValue(data, "metadata", "name").map(Object::toString).ifPresent(metadata::setName);
        getNestedValue(data, "metadata", "annotations")
            .ifPresent(annotations -> metadata.setAnnotations((Map<String, String>) annotations));
        return metadata;
    }

    @SuppressWarnings("unchecked")
    public static void setNestedValue(Map<String, Object> map, Object value, String... fields) {
        var current = map;
        for (int i = 0; i < fields.length - 1; i++) {
            current = (Map<String, Object>) current.computeIfAbsent(fields[i],
                key -> new LinkedHashMap<String, Object>());
        }
        current.put(fields[fields.length - 1], value);
    }

    public static Optional<Object> getNestedValue(Map<String, Object> map, String... fields) {
        Object current = map;
        for (var field : fields) {
            if (!(current instanceof Map<?, ?> nested)) {
                return Optional.empty();
            }
            current = nested.get(field);
        }
        return Optional.ofNullable(current);
    }
}
