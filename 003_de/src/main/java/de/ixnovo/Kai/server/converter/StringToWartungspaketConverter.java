/*
 * Spring converter that reads compressed JSON text back into a Wartungspaket.
 */
package de.ixnovo.Kai.server.converter;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Kai.pojo.Wartungspaket;

import org.springframework.stereotype.Component;

@Component
public class StringToWartungspaketConverter extends AbstractStringToPojoConverter<Wartungspaket> {
    public StringToWartungspaketConverter(ObjectMapper objectMapper) {
        // The class literal tells Jackson which type to build.
        super(Wartungspaket.class);
    }

    /**
     * Delegates unchanged to the base, so null or empty text still yields null.
     */
    @Override
    public Wartungspaket convert(String source) {
        return super.convert(source);
    }
}
