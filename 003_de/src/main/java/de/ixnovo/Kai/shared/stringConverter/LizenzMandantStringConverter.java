/*
 * Converts a LizenzMandant: its name serves as the key and, through the interface default, also as
 * the technical key, while its designation is the text.
 */
package de.ixnovo.Kai.shared.stringConverter;

import de.ixnovo.Kai.pojo.LizenzMandant;

public class LizenzMandantStringConverter implements IStringConverter<LizenzMandant> {
    @Override
    public Class<LizenzMandant> getClassFor() {
        return LizenzMandant.class;
    }

    @Override
    public String getKey(LizenzMandant value) {
        return value.getName();
    }

    @Override
    public String getText(LizenzMandant value) {
        return value.getBezeichnung();
    }
}
