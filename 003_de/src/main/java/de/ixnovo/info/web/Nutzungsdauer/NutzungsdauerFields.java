package de.ixnovo.info.web.Nutzungsdauer;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für Nutzungsdauer_Fields.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * <pre>{@code
 * <simpleType name="Nutzungsdauer_Fields">
 *   <restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     <enumeration value="Beschreibung"/>
 *     <enumeration value="Von_Nutzungsdauer_Jahre"/>
 *     <enumeration value="Bis_Nutzungsdauer_Jahre"/>
 *     <enumeration value="Anlagenklassencode"/>
 *     <enumeration value="Anlagensachgruppencode"/>
 *     <enumeration value="Anlagenbuchungsgruppe"/>
 *     <enumeration value="Prozent_Lineare_AFA"/>
 *   </restriction>
 * </simpleType>
 * }</pre>
 * 
 */
@XmlType(name = "Nutzungsdauer_Fields")
@XmlEnum
public enum NutzungsdauerFields {

    /**
     * Each constant's string must equal the schema's enumeration value exactly. Key is not listed,
     * so it cannot be named as a filter field.
     */
    @XmlEnumValue("Beschreibung")
    BESCHREIBUNG("Beschreibung"),
    @XmlEnumValue("Von_Nutzungsdauer_Jahre")
    VON_NUTZUNGSDAUER_JAHRE("Von_Nutzungsdauer_Jahre"),
    @XmlEnumValue("Bis_Nutzungsdauer_Jahre")
    BIS_NUTZUNGSDAUER_JAHRE("Bis_Nutzungsdauer_Jahre"),
    @XmlEnumValue("Anlagenklassencode")
    ANLAGENKLASSENCODE("Anlagenklassencode"),
    @XmlEnumValue("Anlagensachgruppencode")
    ANLAGENSACHGRUPPENCODE("Anlagensachgruppencode"),
    @XmlEnumValue("Anlagenbuchungsgruppe")
    ANLAGENBUCHUNGSGRUPPE("Anlagenbuchungsgruppe"),
    @XmlEnumValue("Prozent_Lineare_AFA")
    PROZENT_LINEARE_AFA("Prozent_Lineare_AFA");
    /**
     * The wire string, kept apart from the constant name because the two differ in case and in
     * underscores.
     */
    private final String value;

    NutzungsdauerFields(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive; "beschreibung" finds no constant.
     */
    public static NutzungsdauerFields fromValue(String v) {
        for (NutzungsdauerFields c: NutzungsdauerFields.values()) {
            // Calling equals on the constant's value means a null argument matches nothing instead
            // of failing here.
            if (c.value.equals(v)) {
                return c;
            }
        }
        // An unknown string or null ends up in this exception, with that string as the message.
        throw new IllegalArgumentException(v);
    }

}
