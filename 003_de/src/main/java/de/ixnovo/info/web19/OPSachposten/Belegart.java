/*
 * Maps the Belegart XML tokens to seven enum constants. value() returns a constant's token and
 * fromValue() turns a token back into its constant, so both directions share the strings given to
 * the constructor.
 */
package de.ixnovo.info.web19.OPSachposten;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für Belegart. The document type of an open ledger entry; the blank token stands for an entry without type.
 */
@XmlType(name = "Belegart")
@XmlEnum
public enum Belegart {

    /**
     * The token is a single space character, matched exactly by fromValue.
     */
    @XmlEnumValue(" ")
    _BLANK_(" "),
    @XmlEnumValue("Zahlung")
    ZAHLUNG("Zahlung"),
    @XmlEnumValue("Rechnung")
    RECHNUNG("Rechnung"),
    @XmlEnumValue("Gutschrift")
    GUTSCHRIFT("Gutschrift"),
    @XmlEnumValue("Zinsrechnung")
    ZINSRECHNUNG("Zinsrechnung"),
    @XmlEnumValue("Mahnung")
    MAHNUNG("Mahnung"),
    @XmlEnumValue("Erstattung")
    ERSTATTUNG("Erstattung");
    private final String value;

    Belegart(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * A linear, case-sensitive search over values(). fromValue("Rechnung") returns RECHNUNG, while
     * "rechnung" or null match nothing and end in IllegalArgumentException.
     */
    public static Belegart fromValue(String v) {
        for (Belegart c: Belegart.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
