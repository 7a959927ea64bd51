/*
 * Converts an UnterTyp: the technical key joins main type and subtype with a pipe, the key is the
 * subtype alone, and the text is the designation.
 */
package de.ixnovo.Kai.shared.stringConverter;

import de.ixnovo.Kai.pojo.UnterTyp;

public class UnterTypStringConverter implements IStringConverter<UnterTyp> {
    @Override
    public Class<UnterTyp> getClassFor() {
        return UnterTyp.class;
    }

    @Override
    public String getTechKey(UnterTyp value) {
        return value.getHaupttyp()+"|"+value.getUntertyp();
    }

    @Override
    public String getKey(UnterTyp value) {
        return value.getUntertyp();
    }

    @Override
    public String getText(UnterTyp value) {
        return value.getBezeichnung();
    }
}
