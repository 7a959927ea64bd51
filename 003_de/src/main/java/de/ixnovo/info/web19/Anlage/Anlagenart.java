package de.ixnovo.info.web19.Anlage;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für Anlagenart.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="Anlagenart">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="_blank_"/>
 *     &lt;enumeration value="Main_Asset"/>
 *     &lt;enumeration value="Component"/>
 *     &lt;enumeration value="Subsidy"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "Anlagenart")
@XmlEnum
public enum Anlagenart {

    /**
     * The schema has a literal "_blank_" value. BLANK is a real constant, so an unset type is not
     * represented by null.
     */
    @XmlEnumValue("_blank_")
    BLANK("_blank_"),
    @XmlEnumValue("Main_Asset")
    MAIN_ASSET("Main_Asset"),
    @XmlEnumValue("Component")
    COMPONENT("Component"),
    /**
     * The annotation literals and the constructor literals must stay identical, or JAXB and
     * fromValue() will disagree.
     */
    @XmlEnumValue("Subsidy")
    SUBSIDY("Subsidy");
    private final String value;

    Anlagenart(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive against the schema literal. Unknown input or null
     * throws IllegalArgumentException.
     */
    public static Anlagenart fromValue(String v) {
        for (Anlagenart c : Anlagenart.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
