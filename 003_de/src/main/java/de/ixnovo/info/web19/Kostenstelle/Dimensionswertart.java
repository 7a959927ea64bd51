package de.ixnovo.info.web19.Kostenstelle;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für Dimensionswertart.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten
 * ist.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="Dimensionswertart"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="Standard"/&gt;
 *     &lt;enumeration value="Heading"/&gt;
 *     &lt;enumeration value="Total"/&gt;
 *     &lt;enumeration value="Begin_Total"/&gt;
 *     &lt;enumeration value="End_Total"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "Dimensionswertart")
@XmlEnum
public enum Dimensionswertart
{

    /**
     * Each constant's XmlEnumValue must match the schema literal exactly, since JAXB maps the XML
     * text to the constant through it and not through the Java name.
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

    Dimensionswertart(String v)
    {
        value = v;
    }

    public String value()
    {
        return value;
    }

    /**
     * Matching is exact and case-sensitive; an unknown text or null has no match and ends in
     * IllegalArgumentException carrying the given value.
     */
    public static Dimensionswertart fromValue(String v)
    {
        for (Dimensionswertart c : Dimensionswertart.values())
        {
            if (c.value.equals(v))
            {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
