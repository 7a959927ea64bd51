/*
 * Converts a Standort1: the technical key and the key are both the first-level location code, and
 * the text is the designation; the override matches the interface default.
 */
package de.ixnovo.Kai.shared.stringConverter;

import de.ixnovo.Kai.pojo.Standort1;

public class Standort1StringConverter implements IStringConverter<Standort1> {
    @Override
    public Class<Standort1> getClassFor() {
        return Standort1.class;
    }

    @Override
    public String getTechKey(Standort1 value) {
        return value.getStandort1();
    }

    @Override
    public String getKey(Standort1 value) {
        return value.getStandort1();
    }

    @Override
    public String getText(Standort1 value) {
        return value.getBezeichnung();
    }
}
