/*
 * Spring converter that writes an AbiUebersicht as compressed JSON text.
 */
package de.ixnovo.Kai.server.converter;

import de.ixnovo.Kai.pojo.AbiUebersicht;

import org.springframework.stereotype.Component;

@Component
public class AbiUebersichtToStringConverter extends AbstractPojoToStringConverter<AbiUebersicht> {
}
