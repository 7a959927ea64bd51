/*
 * Spring converter that reads compressed JSON text back into a Mandant.
 */
package de.ixnovo.Kai.server.converter;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Kai.pojo.Mandant;

import org.springframework.stereotype.Component;

@Component
public class StringToMandantConverter extends AbstractStringToPojoConverter<Mandant> {
    public StringToMandantConverter(ObjectMapper objectMapper) {
        // The class literal tells Jackson which type to build.
        super(Mandant.class);
    }
}
