package de.ixnovo.info.web.Kostentraeger;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für Dimensionswertart.
 *
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * <pre>
 * &lt;simpleType name="Dimensionswertart">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Standard"/>
 *     &lt;enumeration value="Heading"/>
 *     &lt;enumeration value="Total"/>
 *     &lt;enumeration value="Begin_Total"/>
 *     &lt;enumeration value="End_Total"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 *
 */
@XmlType(name = "Dimensionswertart")
@XmlEnum
public enum Dimensionswertart {

    /**
     * Each constant's XmlEnumValue must match the schema literal exactly, including case and
     * underscores, or unmarshalling of that value fails.
     */
    @XmlEnumValue("Standard")
    STANDARD("Standard"),
    @XmlEnumValue("Heading")
    HEADING("Heading"),
    @XmlEnumValue("Total")
    TOTAL("Total"),
    @XmlEnumValue("Begin_Total")
    BEGIN_TOTAL("Begin_Total"),
    @XmlEnumValue("End_Total")
    END_TOTAL("End_Total");
    /**
     * Holds the wire literal, which differs from the constant name in case, for example
     * "Begin_Total" for BEGIN_TOTAL.
     */
    private final String value;

    private Dimensionswertart(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches by exact, case-sensitive comparison against the wire literal; a null or unknown
     * value throws IllegalArgumentException carrying that value.
     */
    public static Dimensionswertart fromValue(String v) {
        for (Dimensionswertart c: Dimensionswertart.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
