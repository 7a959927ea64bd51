package de.ixnovo.info.web.Kostentraeger;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für Kostentraeger_Fields.
 *
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * <pre>
 * &lt;simpleType name="Kostentraeger_Fields">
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
@XmlType(name = "Kostentraeger_Fields")
@XmlEnum
public enum KostentraegerFields {

    /**
     * The list omits Key; only these seven fields can be named in a filter.
     */
    @XmlEnumValue("Code")
    CODE("Code"),
    @XmlEnumValue("Name")
    NAME("Name"),
    @XmlEnumValue("Dimensionswertart")
    DIMENSIONSWERTART("Dimensionswertart"),
    /**
     * Escaped umlauts keep the literal independent of the source file encoding; they must equal
     * the schema value exactly.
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

    private KostentraegerFields(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Same exact-match rule as the other enum: null or an unknown name throws
     * IllegalArgumentException.
     */
    public static KostentraegerFields fromValue(String v) {
        for (KostentraegerFields c: KostentraegerFields.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
