/*
 * Enumerates the two field names a filter can target, each bound to its exact XML text through
 * @XmlEnumValue and the value field.
 */
package de.ixnovo.info.web.Bewirtschaftungsstelle;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "Bewirtschaftungsstelle_Fields")
@XmlEnum
public enum BewirtschaftungsstelleFields {

    @XmlEnumValue("Code")
    CODE("Code"),
    @XmlEnumValue("Beschreibung")
    BESCHREIBUNG("Beschreibung");
    private final String value;

    BewirtschaftungsstelleFields(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The search is linear and case-sensitive, so unknown text such as "code", and null too, fall
     * through to an IllegalArgumentException whose message is the input.
     */
    public static BewirtschaftungsstelleFields fromValue(String v) {
        for (BewirtschaftungsstelleFields c: BewirtschaftungsstelleFields.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
