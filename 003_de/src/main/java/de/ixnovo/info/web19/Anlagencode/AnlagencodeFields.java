/*
 * Lists the Anlagencode fields a filter can name, each tied to the exact string used in the XML.
 */
package de.ixnovo.info.web19.Anlagencode;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "Anlagencode_Fields")
@XmlEnum
public enum AnlagencodeFields {

    @XmlEnumValue("Art")
    ART("Art"),
    @XmlEnumValue("Code")
    CODE("Code"),
    @XmlEnumValue("Beschreibung")
    BESCHREIBUNG("Beschreibung"),
    @XmlEnumValue("Wert")
    WERT("Wert"),
    @XmlEnumValue("Bemerkung")
    BEMERKUNG("Bemerkung");
    private final String value;

    AnlagencodeFields(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is an exact, case-sensitive equals, so "art" does not match "Art" and throws
     * IllegalArgumentException with the input as its message; a null input also throws.
     */
    public static AnlagencodeFields fromValue(String v) {
        for (AnlagencodeFields c: AnlagencodeFields.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
