/*
 * Turns a PostgreSQL Json value into a column object: its text is passed to
 * ConverterHelper.readColumn, which builds the column class given at construction and fills its
 * data.
 */
package run.halo.app.ecommerce.config;

import io.r2dbc.postgresql.codec.Json;

import org.springframework.core.convert.converter.Converter;
import org.springframework.data.convert.ReadingConverter;

/**
 * Reads a PostgreSQL json/jsonb column.
 */
@ReadingConverter
public class PostgresJsonColumnReadingConverter<T, C extends DefaultJsonColumn<T>>
    implements Converter<Json, C> {

    /**
     * The class needs a no-argument constructor, or reading fails with an IllegalStateException.
     */
    private final Class<C> columnType;

    public PostgresJsonColumnReadingConverter(Class<C> columnType) {
        this.columnType = columnType;
    }

    @Override
    public C convert(Json source) {
        return ConverterHelper.readColumn(source.asString(), columnType);
    }
}
