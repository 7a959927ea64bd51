/*
 * Converts a User: the key is the user id, the technical key falls back to it through the
 * interface default, and the text is the user's name.
 */
package de.ixnovo.Kai.shared.stringConverter;

import de.ixnovo.Kai.pojo.User;

public class UserStringConverter implements IStringConverter<User> {
    @Override
    public Class<User> getClassFor() {
        return User.class;
    }

    @Override
    public String getKey(User value) {
        return value.getUserid();
    }

    @Override
    public String getText(User value) {
        return value.getName();
    }
}
