/*
 * Converts a FreifeldDef: the technical key is rubric and name joined by a pipe, the key is the
 * name, and the text is the designation.
 */
package de.ixnovo.Kai.shared.stringConverter;

import de.ixnovo.Kai.pojo.FreifeldDef;

public class FreifeldDefStringConverter implements IStringConverter<FreifeldDef> {
    @Override
    public Class<FreifeldDef> getClassFor() {
        return FreifeldDef.class;
    }

    @Override
    public String getTechKey(FreifeldDef value) {
        return value.getRubrik()+"|"+value.getName();
    }

    @Override
    public String getKey(FreifeldDef value) {
        return value.getName();
    }

    @Override
    public String getText(FreifeldDef value) {
        return value.getBezeichnung();
    }
}
