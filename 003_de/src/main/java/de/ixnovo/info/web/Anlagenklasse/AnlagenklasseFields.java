package de.ixnovo.info.web.Anlagenklasse;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für Anlagenklasse_Fields.
 * 
 * <p>Das folgende Schemafragment spezifiziert den erwarteten Content, der in dieser Klasse enthalten ist.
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

    /**
     * The string given to XmlEnumValue is what appears on the wire; it must stay equal to the
     * constructor argument, or fromValue and marshalling would disagree.
     */
    @XmlEnumValue("Code")
    CODE("Code"),

    @XmlEnumValue("Name")
    NAME("Name");
    private final String value;

    /**
     * Keeps the schema literal, which may differ in case from the Java constant name.
     */
    AnlagenklasseFields(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case sensitive, so "code" fails where "Code" succeeds.
     */
    public static AnlagenklasseFields fromValue(String v) {
        for (AnlagenklasseFields c: AnlagenklasseFields.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // A null or unknown value throws IllegalArgumentException carrying that value; no constant
        // is returned as a default.
        throw new IllegalArgumentException(v);
    }

}
