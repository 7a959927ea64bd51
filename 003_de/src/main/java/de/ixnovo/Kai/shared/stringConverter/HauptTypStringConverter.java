/*
 * Converts a HauptTyp: the key is the main type code and the text its designation; the technical
 * key falls back to the key through the interface default.
 */
package de.ixnovo.Kai.shared.stringConverter;

import de.ixnovo.Kai.pojo.HauptTyp;

public class HauptTypStringConverter implements IStringConverter<HauptTyp> {
    @Override
    public Class<HauptTyp> getClassFor() {
        return HauptTyp.class;
    }

    @Override
    public String getKey(HauptTyp value) {
        return value.getHaupttyp();
    }

    @Override
    public String getText(HauptTyp value) {
        return value.getBezeichnung();
    }
}
