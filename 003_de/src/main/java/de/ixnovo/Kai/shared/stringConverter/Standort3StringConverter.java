/*
 * Converts a Standort3: the technical key joins all three location levels with pipes, the key is
 * the third-level code alone, and the text is the designation.
 */
package de.ixnovo.Kai.shared.stringConverter;

import de.ixnovo.Kai.pojo.Standort3;

public class Standort3StringConverter implements IStringConverter<Standort3> {
    @Override
    public Class<Standort3> getClassFor() {
        return Standort3.class;
    }

    @Override
    public String getTechKey(Standort3 value) {
        return value.getStandort1()+"|"+value.getStandort2()+"|"+value.getStandort3();
    }

    @Override
    public String getKey(Standort3 value) {
        return value.getStandort3();
    }

    @Override
    public String getText(Standort3 value) {
        return value.getBezeichnung();
    }
}
