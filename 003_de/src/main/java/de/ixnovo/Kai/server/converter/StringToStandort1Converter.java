/*
 * Spring converter that reads compressed JSON text back into a Standort1.
 */
package de.ixnovo.Kai.server.converter;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Kai.pojo.Standort1;

import org.springframework.stereotype.Component;

@Component
public class StringToStandort1Converter extends AbstractStringToPojoConverter<Standort1> {
    public StringToStandort1Converter(ObjectMapper objectMapper) {
        // The class literal tells Jackson which type to build.
        super(Standort1.class);
    }
}
