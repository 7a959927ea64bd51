/*
 * Turns a Permission into a slash-separated string of user id, mandant and buckr, which serves
 * unchanged as tech key, display key and text.
 */
package de.ixnovo.Kai.shared.stringConverter;

import de.ixnovo.Kai.pojo.Permission;

import java.util.Optional;

public class PermissionStringConverter implements IStringConverter<Permission> {
    @Override
    public Class<Permission> getClassFor() {
        return Permission.class;
    }

    @Override
    public String getTechKey(Permission value) {
        // Tech key is the shown key with mandant and buckr, as one user holds several permissions.
        return getKey(value);
    }

    @Override
    public String getKey(Permission value) {
        StringBuilder sb = new StringBuilder();
        sb.append(value.getUserid());
        // A null or whitespace-only mandant becomes "-", but a non-blank one is kept untrimmed, so
        // userid u1, mandant null and buckr " 7" give "u1/-/ 7".
        sb.append("/").append(Optional.ofNullable(value.getMandant()).orElse("").trim().isEmpty() ? "-" : value.getMandant());
        sb.append("/").append(Optional.ofNullable(value.getBuckr()).orElse("").trim().isEmpty() ? "-" : value.getBuckr());
        return sb.toString();
    }

    @Override
    public String getText(Permission value) {
        return getKey(value);
    }
}
