// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.infra.utils;

import java.util.List;

import org.springframework.data.domain.Sort;

public final class SortUtils {

    private SortUtils() {
    }

    /** Each entry is "property" or "property,asc|desc". */
    public static Sort resolve(List<String> sorts) {
        if (sorts == null) {
            return Sort.unsorted();
        }
        return Sort.by(sorts.stream()
            .filter(s -> s != null && !s.isBlank())
            .map(s -> {
                var parts = s.split(",");
                var direction = parts.length > 1
                    ? Sort.Direction.fromOptionalString(parts[1].trim()).orElse(Sort.Direction.ASC)
                    : Sort.Direction.ASC;
                return new Sort.Order(direction, parts[0].trim());
            })
            .toList());
    }
}
