/*
 * Converts a Rubrik: the technical key and the key are both the rubric code, and the text is the
 * designation; the override returns the same as the interface default.
 */
package de.ixnovo.Kai.shared.stringConverter;

import de.ixnovo.Kai.pojo.Rubrik;

public class RubrikStringConverter implements IStringConverter<Rubrik> {
    @Override
    public Class<Rubrik> getClassFor() {
        return Rubrik.class;
    }

    @Override
    public String getTechKey(Rubrik value) {
        return value.getRubrik();
    }

    @Override
    public String getKey(Rubrik value) {
        return value.getRubrik();
    }

    @Override
    public String getText(Rubrik value) {
        return value.getBezeichnung();
    }
}
