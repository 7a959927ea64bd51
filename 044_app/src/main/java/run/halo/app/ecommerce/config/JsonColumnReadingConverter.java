/*
 * Turns a text column into a column object of the class given at construction;
 * ConverterHelper.readColumn builds that object and fills its data from the JSON.
 */
package run.halo.app.ecommerce.config;

import org.springframework.core.convert.converter.Converter;
import org.springframework.data.convert.ReadingConverter;

/**
 * Reads a JSON column stored as text (databases other than PostgreSQL).
 */
@ReadingConverter
public class JsonColumnReadingConverter<T, C extends DefaultJsonColumn<T>>
    implements Converter<String, C> {

    /**
     * The class needs a no-argument constructor, or reading fails with an IllegalStateException.
     */
    private final Class<C> columnType;

    public JsonColumnReadingConverter(Class<C> columnType) {
        this.columnType = columnType;
    }

    @Override
    public C convert(String source) {
        return ConverterHelper.readColumn(source, columnType);
    }
}
