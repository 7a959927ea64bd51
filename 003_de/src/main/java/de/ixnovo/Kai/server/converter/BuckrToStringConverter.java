/*
 * Spring converter that writes a Buchungskreis as compressed JSON text.
 */
package de.ixnovo.Kai.server.converter;

import de.ixnovo.Kai.pojo.Buchungskreis;

import org.springframework.stereotype.Component;

@Component
public class BuckrToStringConverter extends AbstractPojoToStringConverter<Buchungskreis> {
}
