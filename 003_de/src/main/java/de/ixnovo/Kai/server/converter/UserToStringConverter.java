/*
 * Spring converter that writes a User as compressed JSON text.
 */
package de.ixnovo.Kai.server.converter;

import de.ixnovo.Kai.pojo.User;

import org.springframework.stereotype.Component;

@Component
public class UserToStringConverter extends AbstractPojoToStringConverter<User> {
}
