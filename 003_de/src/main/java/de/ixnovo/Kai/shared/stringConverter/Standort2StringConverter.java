/*
 * Converts a Standort2: the technical key joins the parent and own location codes with a pipe, the
 * key is the own code alone, and the text is the designation.
 */
package de.ixnovo.Kai.shared.stringConverter;

import de.ixnovo.Kai.pojo.Standort2;

public class Standort2StringConverter implements IStringConverter<Standort2> {
    @Override
    public Class<Standort2> getClassFor() {
        return Standort2.class;
    }

    @Override
    public String getTechKey(Standort2 value) {
        return value.getStandort1()+"|"+value.getStandort2();
    }

    @Override
    public String getKey(Standort2 value) {
        return value.getStandort2();
    }

    @Override
    public String getText(Standort2 value) {
        return value.getBezeichnung();
    }
}
