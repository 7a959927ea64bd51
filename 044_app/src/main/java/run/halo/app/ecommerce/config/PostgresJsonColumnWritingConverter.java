/*
 * Wraps the column's JSON text, produced from getData() by the shared mapper, in a PostgreSQL Json
 * value.
 */
package run.halo.app.ecommerce.config;

import io.r2dbc.postgresql.codec.Json;

import org.springframework.core.convert.converter.Converter;
import org.springframework.data.convert.WritingConverter;

/**
 * Writes a PostgreSQL json/jsonb column.
 */
@WritingConverter
public class PostgresJsonColumnWritingConverter<C extends DefaultJsonColumn<?>>
    implements Converter<C, Json> {

    @Override
    public Json convert(C source) {
        return Json.of(source.toJson());
    }
}
