/*
 * Spring converter that writes a Suchkriterium as compressed JSON text.
 */
package de.ixnovo.Kai.server.converter;

import de.ixnovo.Kai.pojo.Suchkriterium;

import org.springframework.stereotype.Component;

@Component
public class SuchkriteriumToStringConverter extends AbstractPojoToStringConverter<Suchkriterium> {

}
