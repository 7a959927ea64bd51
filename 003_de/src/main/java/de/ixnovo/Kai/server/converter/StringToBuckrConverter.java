/*
 * Spring converter that reads compressed JSON text back into a Buchungskreis.
 */
package de.ixnovo.Kai.server.converter;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Kai.pojo.Buchungskreis;

import org.springframework.stereotype.Component;

@Component
public class StringToBuckrConverter extends AbstractStringToPojoConverter<Buchungskreis> {
    public StringToBuckrConverter(ObjectMapper objectMapper) {
        // The class literal tells Jackson which type to build.
        super(Buchungskreis.class);
    }
}
