package de.ixnovo.info.web.Kostentraeger;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java-Klasse für Kostentraeger complex type.
 * <p>
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 *
 * <pre>
 * &lt;complexType name="Kostentraeger">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Key" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Code" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Dimensionswertart" type="{urn:microsoft-dynamics-schemas/page/kostentraeger}Dimensionswertart" minOccurs="0"/>
 *         &lt;element name="Zusammenzählung" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Inaktiv" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="Gültig_ab" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/>
 *         &lt;element name="Gültig_bis" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Kostentraeger", propOrder = {
    "key",
    "code",
    "name",
    "dimensionswertart",
    "zusammenzählung",
    "inaktiv",
    "gültigAb",
    "gültigBis"
})
public class Kostentraeger {

    // Every element is optional in the schema, so each field may be null after unmarshalling,
    // including the Boolean and date fields.
    @XmlElement(name = "Key")
    protected String key;
    @XmlElement(name = "Code")
    protected String code;
    @XmlElement(name = "Name")
    protected String name;
    // Bound as a plain string on the wire; a literal outside the Dimensionswertart set cannot map
    // to a constant.
    @XmlElement(name = "Dimensionswertart")
    @XmlSchemaType(name = "string")
    protected Dimensionswertart dimensionswertart;
    // The field and element names contain non-ASCII letters; the propOrder entry must spell the
    // field name identically or the binding context fails to build.
    @XmlElement(name = "Zusammenzählung")
    protected String zusammenzählung;
    // Boxed so that an absent Inaktiv element stays null instead of defaulting to false.
    @XmlElement(name = "Inaktiv")
    protected Boolean inaktiv;
    // Schema type date keeps only the date part; time fields set on the calendar are not part of
    // this type.
    @XmlElement(name = "Gültig_ab")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar gültigAb;
    @XmlElement(name = "Gültig_bis")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar gültigBis;

    /**
     * Ruft den Wert der key-Eigenschaft ab.
     */
    public String getKey() {
        return key;
    }

    /**
     * Legt den Wert der key-Eigenschaft fest.
     */
    public void setKey(String value) {
        this.key = value;
    }

    /**
     * Ruft den Wert der code-Eigenschaft ab.
     */
    public String getCode() {
        return code;
    }

    /**
     * Legt den Wert der code-Eigenschaft fest.
     */
    public void setCode(String value) {
        this.code = value;
    }

    /**
     * Ruft den Wert der name-Eigenschaft ab.
     */
    public String getName() {
        return name;
    }

    /**
     * Legt den Wert der name-Eigenschaft fest.
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Ruft den Wert der dimensionswertart-Eigenschaft ab.
     */
    public Dimensionswertart getDimensionswertart() {
        return dimensionswertart;
    }

    /**
     * Legt den Wert der dimensionswertart-Eigenschaft fest.
     */
    public void setDimensionswertart(Dimensionswertart value) {
        this.dimensionswertart = value;
    }

    /**
     * Ruft den Wert der zusammenzählung-Eigenschaft ab.
     */
    public String getZusammenzählung() {
        return zusammenzählung;
    }

    /**
     * Legt den Wert der zusammenzählung-Eigenschaft fest.
     */
    public void setZusammenzählung(String value) {
        this.zusammenzählung = value;
    }

    /**
     * Ruft den Wert der inaktiv-Eigenschaft ab.
     */
    public Boolean isInaktiv() {
        return inaktiv;
    }

    /**
     * Legt den Wert der inaktiv-Eigenschaft fest.
     */
    public void setInaktiv(Boolean value) {
        this.inaktiv = value;
    }

    /**
     * Ruft den Wert der gültigAb-Eigenschaft ab.
     */
    public XMLGregorianCalendar getGültigAb() {
        return gültigAb;
    }

    /**
     * Legt den Wert der gültigAb-Eigenschaft fest.
     */
    public void setGültigAb(XMLGregorianCalendar value) {
        this.gültigAb = value;
    }

    /**
     * Ruft den Wert der gültigBis-Eigenschaft ab.
     */
    public XMLGregorianCalendar getGültigBis() {
        return gültigBis;
    }

    /**
     * Legt den Wert der gültigBis-Eigenschaft fest.
     */
    public void setGültigBis(XMLGregorianCalendar value) {
        this.gültigBis = value;
    }

}
