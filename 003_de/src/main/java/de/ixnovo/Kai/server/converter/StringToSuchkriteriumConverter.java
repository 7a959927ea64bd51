/*
 * Spring converter that reads compressed JSON text back into a Suchkriterium.
 */
package de.ixnovo.Kai.server.converter;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Kai.pojo.Suchkriterium;

import org.springframework.stereotype.Component;

@Component
public class StringToSuchkriteriumConverter extends AbstractStringToPojoConverter<Suchkriterium> {
	public StringToSuchkriteriumConverter(ObjectMapper objectMapper) {
		// The class literal tells Jackson which type to build.
		super(Suchkriterium.class);
	}
}
