package run.halo.app.ecommerce.config;

import org.springframework.core.convert.converter.Converter;
import org.springframework.data.convert.WritingConverter;

/**
 * Writes a JSON column as text (databases other than PostgreSQL).
 */
@WritingConverter
public class JsonColumnWritingConverter<C extends DefaultJsonColumn<?>>
    implements Converter<C, String> {

    @Override
    public String convert(C source) {
        return source.toJson();
    }
}
