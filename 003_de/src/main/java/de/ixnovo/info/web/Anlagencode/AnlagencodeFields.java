/*
 * Lists the record fields a filter can name and maps each constant to the exact string written in
 * the XML. Key is not among them, so a filter cannot name it.
 */
package de.ixnovo.info.web.Anlagencode;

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
     * Returns the constant whose XML string equals v exactly, with case counting. For example,
     * "Code" gives CODE, while "code" or null falls through the loop and throws an
     * IllegalArgumentException.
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
