/*
 * JSON column holding a string-keyed map of arbitrary values, created empty or prefilled through
 * of.
 */
package run.halo.app.ecommerce.model;

import java.util.Map;

import run.halo.app.ecommerce.config.DefaultJsonColumn;

import tools.jackson.core.type.TypeReference;

public class JsonMapColumn extends DefaultJsonColumn<Map<String, Object>> {

    public JsonMapColumn() {
        // The anonymous TypeReference subclass captures Map<String, Object>, so the generic type
        // survives erasure for Jackson.
        super(new TypeReference<>() {
        });
    }

    public static JsonMapColumn of(Map<String, Object> data) {
        var column = new JsonMapColumn();
        column.setData(data);
        return column;
    }
}
