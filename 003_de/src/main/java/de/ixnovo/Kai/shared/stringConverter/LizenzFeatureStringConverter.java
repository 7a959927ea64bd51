/*
 * Converts a LizenzFeature: its name serves as the key and, through the interface default, also as
 * the technical key, while its designation is the text.
 */
package de.ixnovo.Kai.shared.stringConverter;

import de.ixnovo.Kai.pojo.LizenzFeature;

public class LizenzFeatureStringConverter implements IStringConverter<LizenzFeature> {
    @Override
    public Class<LizenzFeature> getClassFor() {
        return LizenzFeature.class;
    }

    @Override
    public String getKey(LizenzFeature value) {
        return value.getName();
    }

    @Override
    public String getText(LizenzFeature value) {
        return value.getBezeichnung();
    }
}
