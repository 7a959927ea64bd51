package de.ixnovo.info.web.Investition;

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
 *         &lt;element name="Investitionsart" type="{urn:microsoft-dynamics-schemas/page/investition}Investitionsart" minOccurs="0"/>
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
 */
@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(name = "Investition", propOrder = {"key", "nr", "name", "investitionsart", "investionsgruppe", "gemeindenr", "kostenstelle", "kostenträger", "gültigAb", "gültigBis", "inaktiv", "bauleistung"})
public class Investition {

	// Element names are capitalized on the wire and differ from the field names, so a renamed
	// field keeps the same XML as long as its name here stays.
	@XmlElement(name = "Key")
	protected String key;
	@XmlElement(name = "Nr")
	protected String nr;
	@XmlElement(name = "Name")
	protected String name;
	// Marshalled as the enum's XML string value, not the constant name, so Überschrift travels as
	// the text in its XmlEnumValue.
	@XmlElement(name = "Investitionsart")
	@XmlSchemaType(name = "string")
	protected Investitionsart investitionsart;
	// The element name is spelled Investionsgruppe, without the "it"; it must match the service
	// schema exactly, or this value is silently dropped on unmarshal.
	@XmlElement(name = "Investionsgruppe")
	protected String investionsgruppe;
	@XmlElement(name = "Gemeindenr")
	protected String gemeindenr;
	@XmlElement(name = "Kostenstelle")
	protected String kostenstelle;
	// The umlaut is part of the element name; the source file must be compiled with an encoding
	// that preserves it, or the name no longer matches.
	@XmlElement(name = "Kostenträger")
	protected String kostenträger;
	// Gültig_ab has a lowercase "ab" while Gültig_Bis has an uppercase "Bis"; both spellings must
	// stay as the schema has them.
	@XmlElement(name = "Gültig_ab")
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar gültigAb;
	@XmlElement(name = "Gültig_Bis")
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar gültigBis;
	// Boolean wrappers, not primitives: null means the element was absent, which a primitive false
	// could not tell apart.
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
		// Key is not in InvestitionFields, so it cannot be used as a filter field; it is what
		// isUpdated and getRecIdFromKey take.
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
		// The getter returns a Boolean that may be null; unboxing it directly throws a
		// NullPointerException when the element was missing.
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
		// The getter may return null in the same way as isInaktiv.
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
