/*
 * Spring converter that writes a Standort1 as compressed JSON text.
 */
package de.ixnovo.Kai.server.converter;

import de.ixnovo.Kai.pojo.Standort1;

import org.springframework.stereotype.Component;

@Component
public class Standort1ToStringConverter extends AbstractPojoToStringConverter<Standort1> {
}
