package run.halo.app.ecommerce.config;

import tools.jackson.core.type.TypeReference;

/**
 * Base of the model types stored in one JSON column: the column value is the JSON text of
 * {@link #getData()}, read back with the type reference each subclass passes in.
 */
public class DefaultJsonColumn<T> {

    private final TypeReference<T> typeReference;

    private T data;

    public DefaultJsonColumn(TypeReference<T> typeReference) {
        this.typeReference = typeReference;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    String toJson() {
        return ConverterHelper.convertToJson(data);
    }

    void fromJson(String json) {
        this.data = ConverterHelper.convertFromJson(json, typeReference);
    }
}
