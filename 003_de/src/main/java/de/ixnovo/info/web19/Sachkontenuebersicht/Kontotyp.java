/*
 * Binds the Kontotyp schema type to nine constants. JAXB converts element text through the
 * XmlEnumValue names, and fromValue gives the same mapping to ordinary code.
 */
package de.ixnovo.info.web19.Sachkontenuebersicht;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "Kontotyp")
@XmlEnum
public enum Kontotyp {

    @XmlEnumValue("_blank_")
    BLANK("_blank_"),
    @XmlEnumValue("Ertrag")
    ERTRAG("Ertrag"),
    @XmlEnumValue("Aufwand")
    AUFWAND("Aufwand"),
    @XmlEnumValue("Einzahlung")
    EINZAHLUNG("Einzahlung"),
    @XmlEnumValue("Auszahlung")
    AUSZAHLUNG("Auszahlung"),
    @XmlEnumValue("Bilanz_Zugang")
    BILANZ_ZUGANG("Bilanz_Zugang"),
    @XmlEnumValue("Bilanz_Abgang")
    BILANZ_ABGANG("Bilanz_Abgang"),
    @XmlEnumValue("Sammelkonto")
    SAMMELKONTO("Sammelkonto"),
    @XmlEnumValue("Bestand")
    BESTAND("Bestand");
    private final String value;

    Kontotyp(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match: "Ertrag" returns ERTRAG, but "ertrag" or "Ertrag " fails. No
     * match, null included, throws IllegalArgumentException carrying the input.
     */
    public static Kontotyp fromValue(String v) {
        for (Kontotyp c: Kontotyp.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
