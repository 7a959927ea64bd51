/*
 * Converts an OrgEinheit: the technical key and the key are both the org unit code, and the text
 * is the designation. The explicit technical key returns the same value the default would.
 */
package de.ixnovo.Kai.shared.stringConverter;

import de.ixnovo.Kai.pojo.OrgEinheit;

public class OrgEinheitStringConverter implements IStringConverter<OrgEinheit> {
    @Override
    public Class<OrgEinheit> getClassFor() {
        return OrgEinheit.class;
    }

    @Override
    public String getTechKey(OrgEinheit value) {
        return value.getOrgeinheit();
    }

    @Override
    public String getKey(OrgEinheit value) {
        return value.getOrgeinheit();
    }

    @Override
    public String getText(OrgEinheit value) {
        return value.getBezeichnung();
    }
}
