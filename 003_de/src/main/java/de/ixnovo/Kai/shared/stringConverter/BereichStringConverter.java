/*
 * Converts a Bereich into strings: the technical key joins org unit and Bereich with a pipe, the
 * key is the Bereich alone, and the text is the designation.
 */
package de.ixnovo.Kai.shared.stringConverter;

import de.ixnovo.Kai.pojo.Bereich;

public class BereichStringConverter implements IStringConverter<Bereich> {
    @Override
    public Class<Bereich> getClassFor() {
        return Bereich.class;
    }

    @Override
    public String getTechKey(Bereich value) {
        return value.getOrgeinheit()+"|"+value.getBereich();
    }

    @Override
    public String getKey(Bereich value) {
        return value.getBereich();
    }

    @Override
    public String getText(Bereich value) {
        return value.getBezeichnung();
    }
}
