/*
 * Spring converter that writes a Wartungspaket as compressed JSON text.
 */
package de.ixnovo.Kai.server.converter;

import de.ixnovo.Kai.pojo.Wartungspaket;

import org.springframework.stereotype.Component;

@Component
public class WartungspaketToStringConverter extends AbstractPojoToStringConverter<Wartungspaket> {
}
