package de.ixnovo.info.web19.AnlageVerschrottung;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AnlageVerschrottung_Fields.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="AnlageVerschrottung_Fields">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Anlagennr"/>
 *     &lt;enumeration value="Gemeindenr"/>
 *     &lt;enumeration value="AfA_Buchcode"/>
 *     &lt;enumeration value="Buchungsdatum"/>
 *     &lt;enumeration value="Anlagedatum"/>
 *     &lt;enumeration value="Verschrottungsart"/>
 *     &lt;enumeration value="Teilverschrottung_Betrag"/>
 *     &lt;enumeration value="Teilverschrottung_Prozent"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "AnlageVerschrottung_Fields")
@XmlEnum
public enum AnlageVerschrottungFields {

    /**
     * Each XmlEnumValue is the exact wire string and must match the schema enumeration; the Java
     * constant name may differ, as AF_A_BUCHCODE does from "AfA_Buchcode".
     */
    @XmlEnumValue("Anlagennr")
    ANLAGENNR("Anlagennr"),
    @XmlEnumValue("Gemeindenr")
    GEMEINDENR("Gemeindenr"),
    @XmlEnumValue("AfA_Buchcode")
    AF_A_BUCHCODE("AfA_Buchcode"),
    @XmlEnumValue("Buchungsdatum")
    BUCHUNGSDATUM("Buchungsdatum"),
    @XmlEnumValue("Anlagedatum")
    ANLAGEDATUM("Anlagedatum"),
    @XmlEnumValue("Verschrottungsart")
    VERSCHROTTUNGSART("Verschrottungsart"),
    @XmlEnumValue("Teilverschrottung_Betrag")
    TEILVERSCHROTTUNG_BETRAG("Teilverschrottung_Betrag"),
    @XmlEnumValue("Teilverschrottung_Prozent")
    TEILVERSCHROTTUNG_PROZENT("Teilverschrottung_Prozent");
    /**
     * Holds the same string as the XmlEnumValue so that value() and fromValue can work without
     * JAXB.
     */
    private final String value;

    AnlageVerschrottungFields(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches by exact, case-sensitive equality against the wire strings, for example
     * "AfA_Buchcode" gives AF_A_BUCHCODE while "afa_buchcode" does not match.
     */
    public static AnlageVerschrottungFields fromValue(String v) {
        for (AnlageVerschrottungFields c : AnlageVerschrottungFields.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // No constant matched, and null also lands here because c.value.equals(null) is false; the
        // exception message is the rejected input.
        throw new IllegalArgumentException(v);
    }

}
