/*
 * Spring converter that reads compressed JSON text back into a User.
 */
package de.ixnovo.Kai.server.converter;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Kai.pojo.User;

import org.springframework.stereotype.Component;

@Component
public class StringToUserConverter extends AbstractStringToPojoConverter<User> {
    public StringToUserConverter(ObjectMapper objectMapper) {
        // The class literal tells Jackson which type to build.
        super(User.class);
    }
}
