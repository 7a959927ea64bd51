package de.ixnovo.info.web19.Anlagenklasse;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Anlagenklasse_Fields.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="Anlagenklasse_Fields">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Code"/>
 *     &lt;enumeration value="Name"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "Anlagenklasse_Fields")
@XmlEnum
public enum AnlagenklasseFields {

    @XmlEnumValue("Code")
    CODE("Code"),
    @XmlEnumValue("Name")
    NAME("Name");
    private final String value;

    /**
     * Each constant carries the exact XML text it stands for, which may differ from the constant
     * name.
     */
    AnlagenklasseFields(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static AnlagenklasseFields fromValue(String v) {
        for (AnlagenklasseFields c: AnlagenklasseFields.values()) {
            // The match is case-sensitive. A null argument never matches, so null also ends in the
            // exception below.
            if (c.value.equals(v)) {
                return c;
            }
        }
        // The exception message is just the rejected input string.
        throw new IllegalArgumentException(v);
    }

}
