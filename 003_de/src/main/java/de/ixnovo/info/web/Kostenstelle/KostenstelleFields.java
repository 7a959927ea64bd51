package de.ixnovo.info.web.Kostenstelle;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für Kostenstelle_Fields.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * <pre>
 * &lt;simpleType name="Kostenstelle_Fields">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Code"/>
 *     &lt;enumeration value="Name"/>
 *     &lt;enumeration value="Dimensionswertart"/>
 *     &lt;enumeration value="Zusammenzählung"/>
 *     &lt;enumeration value="Inaktiv"/>
 *     &lt;enumeration value="Gültig_ab"/>
 *     &lt;enumeration value="Gültig_bis"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "Kostenstelle_Fields")
@XmlEnum
public enum KostenstelleFields {

    @XmlEnumValue("Code")
    CODE("Code"),
    @XmlEnumValue("Name")
    NAME("Name"),
    @XmlEnumValue("Dimensionswertart")
    DIMENSIONSWERTART("Dimensionswertart"),
    /**
     * Unicode escapes keep the wire names independent of the source file encoding; they must stay
     * equal to the element names used in Kostenstelle.
     */
    @XmlEnumValue("Zusammenz\u00e4hlung")
    ZUSAMMENZÄHLUNG("Zusammenz\u00e4hlung"),
    @XmlEnumValue("Inaktiv")
    INAKTIV("Inaktiv"),
    @XmlEnumValue("G\u00fcltig_ab")
    GÜLTIG_AB("G\u00fcltig_ab"),
    @XmlEnumValue("G\u00fcltig_bis")
    GÜLTIG_BIS("G\u00fcltig_bis");
    private final String value;

    KostenstelleFields(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Same exact, case-sensitive match as in Dimensionswertart; null or an unknown name throws
     * IllegalArgumentException.
     */
    public static KostenstelleFields fromValue(String v) {
        for (KostenstelleFields c: KostenstelleFields.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
