package de.ixnovo.info.web19.Kostenstelle;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für Kostenstelle_Fields.
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten
 * ist.
 * 
 * <pre>
 * &lt;simpleType name="Kostenstelle_Fields"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="Code"/&gt;
 *     &lt;enumeration value="Name"/&gt;
 *     &lt;enumeration value="Dimensionswertart"/&gt;
 *     &lt;enumeration value="Zusammenzählung"/&gt;
 *     &lt;enumeration value="Inaktiv"/&gt;
 *     &lt;enumeration value="Gültig_ab"/&gt;
 *     &lt;enumeration value="Gültig_bis"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "Kostenstelle_Fields")
@XmlEnum
public enum KostenstelleFields
{

    /**
     * The constants name fields that can be filtered on; Key is not among them, so there is no
     * filter by Key.
     */
    @XmlEnumValue("Code")
    CODE("Code"),
    @XmlEnumValue("Name")
    NAME("Name"),
    @XmlEnumValue("Dimensionswertart")
    DIMENSIONSWERTART("Dimensionswertart"),
    /**
     * The unicode escapes spell the umlauts of the schema literal and keep the annotation
     * independent of the source file encoding.
     */
    @XmlEnumValue("Zusammenz\u00E4hlung")
    ZUSAMMENZÄHLUNG("Zusammenz\u00E4hlung"),
    @XmlEnumValue("Inaktiv")
    INAKTIV("Inaktiv"),
    @XmlEnumValue("G\u00FCltig_ab")
    GÜLTIG_AB("G\u00FCltig_ab"),
    @XmlEnumValue("G\u00FCltig_bis")
    GÜLTIG_BIS("G\u00FCltig_bis");

    private final String value;

    KostenstelleFields(String v)
    {
        value = v;
    }

    public String value()
    {
        return value;
    }

    /**
     * The lookup compares against the schema literal and not the constant name, so "Gültig_ab"
     * matches but "GÜLTIG_AB" throws IllegalArgumentException.
     */
    public static KostenstelleFields fromValue(String v)
    {
        for (KostenstelleFields c : KostenstelleFields.values())
        {
            if (c.value.equals(v))
            {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
