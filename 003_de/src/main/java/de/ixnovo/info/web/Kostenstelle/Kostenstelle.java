package de.ixnovo.info.web.Kostenstelle;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java-Klasse für Kostenstelle complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="Kostenstelle">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Key" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Code" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Dimensionswertart" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Zusammenzählung" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Inaktiv" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="Gültig_ab" type="{http://www.w3.org/2001/XMLSchema}date"/>
 *         &lt;element name="Gültig_bis" type="{http://www.w3.org/2001/XMLSchema}date"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Kostenstelle", propOrder = {
    "key",
    "code",
    "name",
    "dimensionswertart",
    "zusammenzählung",
    "inaktiv",
    "gültigAb",
    "gültigBis"
})
public class Kostenstelle {

    // Every element here is optional (no required flag), so any field, including key and code, may
    // be null after unmarshalling a partial record.
    @XmlElement(name = "Key")
    protected String key;
    @XmlElement(name = "Code")
    protected String code;
    @XmlElement(name = "Name")
    protected String name;
    // The value must be one of the Dimensionswertart strings; an unlisted string in a response
    // cannot map to a constant.
    @XmlElement(name = "Dimensionswertart")
    @XmlSchemaType(name = "string")
    protected Dimensionswertart dimensionswertart;
    // The field and element names contain umlauts, so source files must be compiled with an
    // encoding that keeps them, or the names in propOrder no longer match the fields.
    @XmlElement(name = "Zusammenzählung")
    protected String zusammenzählung;
    // Boxed Boolean lets an omitted Inaktiv element stay null, distinct from false; callers
    // unboxing it must check for null first.
    @XmlElement(name = "Inaktiv")
    protected Boolean inaktiv;
    // Only the date part is meant to be carried (xs:date); time-of-day fields set on the calendar
    // do not belong in this element.
    @XmlElement(name = "Gültig_ab")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar gültigAb;
    @XmlElement(name = "Gültig_bis")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar gültigBis;

    /**
     * Ruft den Wert der key-Eigenschaft ab.
     * 
     */
    public String getKey() {
        return key;
    }

    /**
     * Legt den Wert der key-Eigenschaft fest.
     * 
     */
    public void setKey(String value) {
        this.key = value;
    }

    /**
     * Ruft den Wert der code-Eigenschaft ab.
     * 
     */
    public String getCode() {
        return code;
    }

    /**
     * Legt den Wert der code-Eigenschaft fest.
     * 
     */
    public void setCode(String value) {
        this.code = value;
    }

    /**
     * Ruft den Wert der name-Eigenschaft ab.
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Legt den Wert der name-Eigenschaft fest.
     * 
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Ruft den Wert der dimensionswertart-Eigenschaft ab.
     * 
     */
    public Dimensionswertart getDimensionswertart() {
        return dimensionswertart;
    }

    /**
     * Legt den Wert der dimensionswertart-Eigenschaft fest.
     * 
     */
    public void setDimensionswertart(Dimensionswertart value) {
        this.dimensionswertart = value;
    }

    /**
     * Ruft den Wert der zusammenzählung-Eigenschaft ab.
     * 
     */
    public String getZusammenzählung() {
        return zusammenzählung;
    }

    /**
     * Legt den Wert der zusammenzählung-Eigenschaft fest.
     * 
     */
    public void setZusammenzählung(String value) {
        this.zusammenzählung = value;
    }

    /**
     * Ruft den Wert der inaktiv-Eigenschaft ab.
     * 
     */
    public Boolean isInaktiv() {
        return inaktiv;
    }

    /**
     * Legt den Wert der inaktiv-Eigenschaft fest.
     * 
     */
    public void setInaktiv(Boolean value) {
        this.inaktiv = value;
    }

    /**
     * Ruft den Wert der gültigAb-Eigenschaft ab.
     * 
     */
    public XMLGregorianCalendar getGültigAb() {
        return gültigAb;
    }

    /**
     * Legt den Wert der gültigAb-Eigenschaft fest.
     * 
     */
    public void setGültigAb(XMLGregorianCalendar value) {
        this.gültigAb = value;
    }

    /**
     * Ruft den Wert der gültigBis-Eigenschaft ab.
     * 
     */
    public XMLGregorianCalendar getGültigBis() {
        return gültigBis;
    }

    /**
     * Legt den Wert der gültigBis-Eigenschaft fest.
     * 
     */
    public void setGültigBis(XMLGregorianCalendar value) {
        this.gültigBis = value;
    }

}
