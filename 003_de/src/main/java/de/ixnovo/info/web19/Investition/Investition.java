package de.ixnovo.info.web19.Investition;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java-Klasse für Investition complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="Investition">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Key" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Nr" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Investitionsart" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Investionsgruppe" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Gemeindenr" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Kostenstelle" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Kostenträger" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Gültig_ab" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/>
 *         &lt;element name="Gültig_Bis" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/>
 *         &lt;element name="Inaktiv" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="Bauleistung" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Investition", propOrder = {
    "key",
    "nr",
    "name",
    "investitionsart",
    "investionsgruppe",
    "gemeindenr",
    "kostenstelle",
    "kostenträger",
    "gültigAb",
    "gültigBis",
    "inaktiv",
    "bauleistung"
})
public class Investition {

    // The element names in the annotations, not the Java field names, are what appear on the wire;
    // propOrder lists field names and fixes the order in which elements are written.
    @XmlElement(name = "Key")
    protected String key;
    @XmlElement(name = "Nr")
    protected String nr;
    @XmlElement(name = "Name")
    protected String name;
    // Bound to the Investitionsart enum although the schema fragment above declares a string; a
    // value outside the enum's constants cannot map to a constant on unmarshalling.
    @XmlElement(name = "Investitionsart")
    @XmlSchemaType(name = "string")
    protected Investitionsart investitionsart;
    // The spelling "Investionsgruppe" must match the service exactly, here, in propOrder and in
    // InvestitionFields; changing it in one place alone breaks the binding.
    @XmlElement(name = "Investionsgruppe")
    protected String investionsgruppe;
    @XmlElement(name = "Gemeindenr")
    protected String gemeindenr;
    @XmlElement(name = "Kostenstelle")
    protected String kostenstelle;
    // Element names with umlauts must be sent unchanged, since the service matches names by exact
    // characters.
    @XmlElement(name = "Kostenträger")
    protected String kostenträger;
    // Mapped as xs:date, so only the date part is written; the time fields of the calendar are not
    // part of the schema type.
    @XmlElement(name = "Gültig_ab")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar gültigAb;
    @XmlElement(name = "Gültig_Bis")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar gültigBis;
    // Boolean wrappers instead of primitives keep an absent element (minOccurs="0") distinct from
    // false: null means the element was not sent.
    @XmlElement(name = "Inaktiv")
    protected Boolean inaktiv;
    @XmlElement(name = "Bauleistung")
    protected Boolean bauleistung;

    /**
     * Ruft den Wert der key-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKey() {
        // May return null when the response omitted Key; every getter of this class can return
        // null because all elements are optional.
        return key;
    }

    /**
     * Legt den Wert der key-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKey(String value) {
        this.key = value;
    }

    /**
     * Ruft den Wert der nr-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNr() {
        return nr;
    }

    /**
     * Legt den Wert der nr-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNr(String value) {
        this.nr = value;
    }

    /**
     * Ruft den Wert der name-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Legt den Wert der name-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Ruft den Wert der investitionsart-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Investitionsart }
     *     
     */
    public Investitionsart getInvestitionsart() {
        return investitionsart;
    }

    /**
     * Legt den Wert der investitionsart-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Investitionsart }
     *     
     */
    public void setInvestitionsart(Investitionsart value) {
        this.investitionsart = value;
    }

    /**
     * Ruft den Wert der investionsgruppe-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInvestionsgruppe() {
        return investionsgruppe;
    }

    /**
     * Legt den Wert der investionsgruppe-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInvestionsgruppe(String value) {
        this.investionsgruppe = value;
    }

    /**
     * Ruft den Wert der gemeindenr-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGemeindenr() {
        return gemeindenr;
    }

    /**
     * Legt den Wert der gemeindenr-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGemeindenr(String value) {
        this.gemeindenr = value;
    }

    /**
     * Ruft den Wert der kostenstelle-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKostenstelle() {
        return kostenstelle;
    }

    /**
     * Legt den Wert der kostenstelle-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKostenstelle(String value) {
        this.kostenstelle = value;
    }

    /**
     * Ruft den Wert der kostenträger-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKostenträger() {
        return kostenträger;
    }

    /**
     * Legt den Wert der kostenträger-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKostenträger(String value) {
        this.kostenträger = value;
    }

    /**
     * Ruft den Wert der gültigAb-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getGültigAb() {
        return gültigAb;
    }

    /**
     * Legt den Wert der gültigAb-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setGültigAb(XMLGregorianCalendar value) {
        this.gültigAb = value;
    }

    /**
     * Ruft den Wert der gültigBis-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getGültigBis() {
        return gültigBis;
    }

    /**
     * Legt den Wert der gültigBis-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setGültigBis(XMLGregorianCalendar value) {
        this.gültigBis = value;
    }

    /**
     * Ruft den Wert der inaktiv-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isInaktiv() {
        // Returns the wrapper, so unboxing into a boolean throws NullPointerException when the
        // element was absent.
        return inaktiv;
    }

    /**
     * Legt den Wert der inaktiv-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setInaktiv(Boolean value) {
        this.inaktiv = value;
    }

    /**
     * Ruft den Wert der bauleistung-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isBauleistung() {
        // Same as isInaktiv: null when the element was absent, so unboxing needs a null check
        // first.
        return bauleistung;
    }

    /**
     * Legt den Wert der bauleistung-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setBauleistung(Boolean value) {
        this.bauleistung = value;
    }

}
