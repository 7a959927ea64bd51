/*
 * Maps the two filter field names, Code and Name, to enum constants that marshal to and from those
 * exact XML strings.
 */
package de.ixnovo.info.web.Anlagensachgruppe;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "Anlagensachgruppe_Fields")
@XmlEnum
public enum AnlagensachgruppeFields {

    @XmlEnumValue("Code")
    CODE("Code"),
    @XmlEnumValue("Name")
    NAME("Name");
    private final String value;

    AnlagensachgruppeFields(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the XML string exactly and case-sensitively, so "code" or null finds nothing and
     * ends in an IllegalArgumentException.
     */
    public static AnlagensachgruppeFields fromValue(String v) {
        for (AnlagensachgruppeFields c: AnlagensachgruppeFields.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
