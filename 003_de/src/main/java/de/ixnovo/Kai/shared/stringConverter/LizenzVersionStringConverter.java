/*
 * Converts a LizenzVersion: its name serves as the key and, through the interface default, also as
 * the technical key, while its designation is the text.
 */
package de.ixnovo.Kai.shared.stringConverter;

import de.ixnovo.Kai.pojo.LizenzVersion;

public class LizenzVersionStringConverter implements IStringConverter<LizenzVersion> {
    @Override
    public Class<LizenzVersion> getClassFor() {
        return LizenzVersion.class;
    }

    @Override
    public String getKey(LizenzVersion value) {
        return value.getName();
    }

    @Override
    public String getText(LizenzVersion value) {
        return value.getBezeichnung();
    }
}
