package run.halo.app.ecommerce.config;

import tools.jackson.core.type.TypeReference;
import tools.jackson.databind.json.JsonMapper;

/**
 * The one JSON serialization shared by every JSON column converter.
 */
final class ConverterHelper {

    private ConverterHelper() {
    }

    static String convertToJson(Object source) {
        return JsonMapper.shared().writeValueAsString(source);
    }

    static <T> T convertFromJson(String json, Class<T> type) {
        return JsonMapper.shared().readValue(json, type);
    }

    static <T> T convertFromJson(String json, TypeReference<T> type) {
        return JsonMapper.shared().readValue(json, type);
    }

    /** Creates an empty column of the given type and fills it from the JSON text. */
    static <C extends DefaultJsonColumn<?>> C readColumn(String json, Class<C> columnType) {
        try {
            C column = columnType.getDeclaredConstructor().newInstance();
            column.fromJson(json);
            return column;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create JSON column " + columnType, e);
        }
    }
}
