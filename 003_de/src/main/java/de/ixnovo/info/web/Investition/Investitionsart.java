package de.ixnovo.info.web.Investition;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für Investitionsart.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * <pre>
 * &lt;simpleType name="Investitionsart">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Investition"/>
 *     &lt;enumeration value="Überschrift"/>
 *     &lt;enumeration value="Summe"/>
 *     &lt;enumeration value="Von_Summe"/>
 *     &lt;enumeration value="Bis_Summe"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "Investitionsart")
@XmlEnum
public enum Investitionsart {

    @XmlEnumValue("Investition")
    INVESTITION("Investition"),
    /**
     * It is written as an escape so that the Ü survives any source encoding; it must match the
     * constructor argument.
     */
    @XmlEnumValue("\u00dcberschrift")
    ÜBERSCHRIFT("\u00dcberschrift"),
    @XmlEnumValue("Summe")
    SUMME("Summe"),
    @XmlEnumValue("Von_Summe")
    VON_SUMME("Von_Summe"),
    @XmlEnumValue("Bis_Summe")
    BIS_SUMME("Bis_Summe");
    private final String value;

    Investitionsart(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive; an unknown value or null throws IllegalArgumentException.
     */
    public static Investitionsart fromValue(String v) {
        for (Investitionsart c: Investitionsart.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
