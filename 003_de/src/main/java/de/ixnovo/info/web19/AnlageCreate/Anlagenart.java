package de.ixnovo.info.web19.AnlageCreate;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Merkmal fuer Hauptanlage, Komponente, Fordermittel
 * 			
 * <p>Java-Klasse für Anlagenart.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * <pre>{@code
 * <simpleType name="Anlagenart">
 *   <restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     <enumeration value="_blank_"/>
 *     <enumeration value="Main_Asset"/>
 *     <enumeration value="Component"/>
 *     <enumeration value="Subsidy"/>
 *   </restriction>
 * </simpleType>
 * }</pre>
 * 
 */
@XmlType(name = "Anlagenart")
@XmlEnum
public enum Anlagenart {

    /**
     * The XML literal differs from the constant name, so the mapping must go through value() and
     * fromValue(), not name().
     */
    @XmlEnumValue("_blank_")
    BLANK("_blank_"),
    @XmlEnumValue("Main_Asset")
    MAIN_ASSET("Main_Asset"),
    @XmlEnumValue("Component")
    COMPONENT("Component"),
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
     * Linear search over the four constants; comparison is exact and case-sensitive.
     */
    public static Anlagenart fromValue(String v) {
        for (Anlagenart c: Anlagenart.values()) {
            // Calling equals on the constant's value keeps a null argument from raising
            // NullPointerException here; null simply matches nothing.
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Any unknown literal, including null, ends here; the message is just the rejected value.
        throw new IllegalArgumentException(v);
    }

}
