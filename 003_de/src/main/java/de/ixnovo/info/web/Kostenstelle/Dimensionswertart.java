package de.ixnovo.info.web.Kostenstelle;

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
     * The Java constant names and the wire strings differ in case, so JAXB maps by the
     * XmlEnumValue string; renaming a constant is harmless but changing the string breaks parsing
     * of service responses.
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
    private final String value;

    Dimensionswertart(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive; an unknown string or null throws
     * IllegalArgumentException (null fails in equals returning false, then reaches the throw).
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
