package de.ixnovo.info.web19.Kostenstelle;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java-Klasse für Kostenstelle complex type.
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten
 * ist.
 * 
 * <pre>
 * &lt;complexType name="Kostenstelle"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Key" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="Code" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="Name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="Dimensionswertart" type="{urn:microsoft-dynamics-schemas/page/kostenstelle}Dimensionswertart" minOccurs="0"/&gt;
 *         &lt;element name="Zusammenzählung" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="Inaktiv" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="Gültig_ab" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/&gt;
 *         &lt;element name="Gültig_bis" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Kostenstelle", propOrder =
{
    "key",
    "code",
    "name",
    "dimensionswertart",
    "zusammenzählung",
    "inaktiv",
    "gültigAb",
    "gültigBis"
})
public class Kostenstelle
{

    // Every element is optional in the schema, so any getter may return null after unmarshalling;
    // the propOrder above fixes the order in which the elements are written.
    @XmlElement(name = "Key")
    protected String key;
    @XmlElement(name = "Code")
    protected String code;
    @XmlElement(name = "Name")
    protected String name;
    // The value is written as its schema string, for example "Begin_Total", and read back through
    // the XmlEnumValue mapping of Dimensionswertart.
    @XmlElement(name = "Dimensionswertart")
    @XmlSchemaType(name = "string")
    protected Dimensionswertart dimensionswertart;
    // The Java name keeps the umlaut so that it matches the entry in propOrder; renaming one
    // without the other breaks the JAXB binding.
    @XmlElement(name = "Zusammenzählung")
    protected String zusammenzählung;
    // The wrapper Boolean lets an absent element stay null, unlike a primitive, which would
    // default to false.
    @XmlElement(name = "Inaktiv")
    protected Boolean inaktiv;
    // The value is bound as xsd:date, so only the date fields of the calendar are written and no
    // time is expected.
    @XmlElement(name = "Gültig_ab")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar gültigAb;
    // Like Gültig_ab, this is optional and may be null, and nothing here checks that it falls on
    // or after Gültig_ab.
    @XmlElement(name = "Gültig_bis")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar gültigBis;

    /**
     * Ruft den Wert der key-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getKey()
    {
        return key;
    }

    /**
     * Legt den Wert der key-Eigenschaft fest.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setKey(String value)
    {
        this.key = value;
    }

    /**
     * Ruft den Wert der code-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCode()
    {
        return code;
    }

    /**
     * Legt den Wert der code-Eigenschaft fest.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setCode(String value)
    {
        this.code = value;
    }

    /**
     * Ruft den Wert der name-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName()
    {
        return name;
    }

    /**
     * Legt den Wert der name-Eigenschaft fest.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setName(String value)
    {
        this.name = value;
    }

    /**
     * Ruft den Wert der dimensionswertart-Eigenschaft ab.
     * 
     * @return possible object is {@link Dimensionswertart }
     * 
     */
    public Dimensionswertart getDimensionswertart()
    {
        return dimensionswertart;
    }

    /**
     * Legt den Wert der dimensionswertart-Eigenschaft fest.
     * 
     * @param value allowed object is {@link Dimensionswertart }
     * 
     */
    public void setDimensionswertart(Dimensionswertart value)
    {
        this.dimensionswertart = value;
    }

    /**
     * Ruft den Wert der zusammenzählung-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getZusammenzählung()
    {
        return zusammenzählung;
    }

    /**
     * Legt den Wert der zusammenzählung-Eigenschaft fest.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setZusammenzählung(String value)
    {
        this.zusammenzählung = value;
    }

    /**
     * Ruft den Wert der inaktiv-Eigenschaft ab.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public Boolean isInaktiv()
    {
        return inaktiv;
    }

    /**
     * Legt den Wert der inaktiv-Eigenschaft fest.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setInaktiv(Boolean value)
    {
        this.inaktiv = value;
    }

    /**
     * Ruft den Wert der gültigAb-Eigenschaft ab.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getGültigAb()
    {
        return gültigAb;
    }

    /**
     * Legt den Wert der gültigAb-Eigenschaft fest.
     * 
     * @param value allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setGültigAb(XMLGregorianCalendar value)
    {
        this.gültigAb = value;
    }

    /**
     * Ruft den Wert der gültigBis-Eigenschaft ab.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getGültigBis()
    {
        return gültigBis;
    }

    /**
     * Legt den Wert der gültigBis-Eigenschaft fest.
     * 
     * @param value allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setGültigBis(XMLGregorianCalendar value)
    {
        this.gültigBis = value;
    }

}
