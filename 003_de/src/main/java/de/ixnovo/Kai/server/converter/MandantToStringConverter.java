/*
 * Spring converter that writes a Mandant as compressed JSON text.
 */
package de.ixnovo.Kai.server.converter;

import de.ixnovo.Kai.pojo.Mandant;

import org.springframework.stereotype.Component;

@Component
public class MandantToStringConverter extends AbstractPojoToStringConverter<Mandant> {
}
