/*
 * Lists the record fields a query filter can name, each bound to the element text used on the
 * wire; Key is not among them. fromValue maps wire text back to a constant.
 */
package de.ixnovo.info.web.Anlagenbuchungsgruppe;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "Anlagenbuchungsgruppe_Fields")
@XmlEnum
public enum AnlagenbuchungsgruppeFields {

    @XmlEnumValue("Code")
    CODE("Code"),
    @XmlEnumValue("Beschreibung")
    BESCHREIBUNG("Beschreibung"),
    @XmlEnumValue("Keine_Abschreibung")
    KEINE_ABSCHREIBUNG("Keine_Abschreibung"),
    @XmlEnumValue("Kto_Anschaffung")
    KTO_ANSCHAFFUNG("Kto_Anschaffung");
    private final String value;

    AnlagenbuchungsgruppeFields(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans values() in order for an exact, case-sensitive match: "Code" gives CODE, while "code"
     * or null matches nothing and throws IllegalArgumentException.
     */
    public static AnlagenbuchungsgruppeFields fromValue(String v) {
        for (AnlagenbuchungsgruppeFields c: AnlagenbuchungsgruppeFields.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
