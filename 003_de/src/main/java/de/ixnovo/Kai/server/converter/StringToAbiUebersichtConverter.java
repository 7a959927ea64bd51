/*
 * Spring converter that reads compressed JSON text back into an AbiUebersicht.
 */
package de.ixnovo.Kai.server.converter;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Kai.pojo.AbiUebersicht;

import org.springframework.stereotype.Component;

@Component
public class StringToAbiUebersichtConverter extends AbstractStringToPojoConverter<AbiUebersicht> {
	public StringToAbiUebersichtConverter(ObjectMapper objectMapper) {
		// The class literal tells Jackson which type to build.
		super(AbiUebersicht.class);
	}
}
