package de.ixnovo.info.web19.Nutzungsdauer;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Nutzungsdauer_Fields.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;simpleType name="Nutzungsdauer_Fields">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Beschreibung"/>
 *     &lt;enumeration value="Von_Nutzungsdauer_Jahre"/>
 *     &lt;enumeration value="Bis_Nutzungsdauer_Jahre"/>
 *     &lt;enumeration value="Anlagenklassencode"/>
 *     &lt;enumeration value="Anlagensachgruppencode"/>
 *     &lt;enumeration value="Anlagenbuchungsgruppe"/>
 *     &lt;enumeration value="Prozent_Lineare_AFA"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 *
 */
@XmlType(name = "Nutzungsdauer_Fields")
@XmlEnum
public enum NutzungsdauerFields {

    /**
     * Each constant's string must equal the schema enumeration value, because fromValue and the
     * XML binding both match on it.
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
    /**
     * Key is not in this list, so a filter can never target the Key field.
     */
    @XmlEnumValue("Prozent_Lineare_AFA")
    PROZENT_LINEARE_AFA("Prozent_Lineare_AFA");
    private final String value;

    NutzungsdauerFields(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive; an unknown value throws IllegalArgumentException.
     */
    public static NutzungsdauerFields fromValue(String v) {
        for (NutzungsdauerFields c: NutzungsdauerFields.values()) {
            // If v is null, equals returns false for every constant, so the loop falls through and
            // the exception is thrown with a null message.
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
