package de.ixnovo.info.web19.Kostenstelle;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für Kostenstelle_Filter complex type.
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten
 * ist.
 * 
 * <pre>
 * &lt;complexType name="Kostenstelle_Filter"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Field" type="{urn:microsoft-dynamics-schemas/page/kostenstelle}Kostenstelle_Fields"/&gt;
 *         &lt;element name="Criteria" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Kostenstelle_Filter", propOrder =
{
    "field",
    "criteria"
})
public class KostenstelleFilter
{

    // Both elements are required by the schema; a filter left with a null field or criteria will
    // not match the schema once it is marshalled.
    @XmlElement(name = "Field", required = true)
    @XmlSchemaType(name = "string")
    protected KostenstelleFields field;
    // The criteria are sent unchanged as a string and their syntax is interpreted only by the
    // service.
    @XmlElement(name = "Criteria", required = true)
    protected String criteria;

    /**
     * Ruft den Wert der field-Eigenschaft ab.
     * 
     * @return possible object is {@link KostenstelleFields }
     * 
     */
    public KostenstelleFields getField()
    {
        return field;
    }

    /**
     * Legt den Wert der field-Eigenschaft fest.
     * 
     * @param value allowed object is {@link KostenstelleFields }
     * 
     */
    public void setField(KostenstelleFields value)
    {
        this.field = value;
    }

    /**
     * Ruft den Wert der criteria-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCriteria()
    {
        return criteria;
    }

    /**
     * Legt den Wert der criteria-Eigenschaft fest.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setCriteria(String value)
    {
        this.criteria = value;
    }

}
