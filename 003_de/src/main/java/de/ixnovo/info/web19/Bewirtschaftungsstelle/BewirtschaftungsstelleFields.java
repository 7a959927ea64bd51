package de.ixnovo.info.web19.Bewirtschaftungsstelle;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für Bewirtschaftungsstelle_Fields.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * <pre>{@code
 * <simpleType name="Bewirtschaftungsstelle_Fields">
 *   <restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     <enumeration value="Code"/>
 *     <enumeration value="Beschreibung"/>
 *   </restriction>
 * </simpleType>
 * }</pre>
 * 
 */
@XmlType(name = "Bewirtschaftungsstelle_Fields")
@XmlEnum
public enum BewirtschaftungsstelleFields {

    /**
     * 
     *                             Nummer
     *                         
     * 
     */
    @XmlEnumValue("Code")
    CODE("Code"),

    /**
     * 
     *                             Bezeichnung
     *                         
     * 
     */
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
     * Matching is exact and case-sensitive, so "code" finds nothing. A null or unknown value
     * throws IllegalArgumentException carrying that value, and never returns null.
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
