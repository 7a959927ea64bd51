package de.ixnovo.info.web19.OPSachposten;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java-Klasse für OPSachposten complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="OPSachposten">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Key" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Sachkontonr" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Buchungsdatum" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/>
 *         &lt;element name="Belegart" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Belegnr" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Beschreibung" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Betrag" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="Remaining_Amount" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="Externe_Belegnummer" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Offen" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OPSachposten", propOrder = { "key", "sachkontonr", "buchungsdatum", "belegart", "belegnr",
		"beschreibung", "betrag", "remainingAmount", "externeBelegnummer", "offen" })
public class OPSachposten {

	// Every field here is optional (minOccurs 0), so the wrapper types stay null when their
	// element is absent.
	@XmlElement(name = "Key")
	protected String key;
	@XmlElement(name = "Sachkontonr")
	protected String sachkontonr;
	// @XmlSchemaType date makes the calendar marshal as xs:date, so only the date part is written.
	@XmlElement(name = "Buchungsdatum")
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar buchungsdatum;
	// Belegart is an enum. A value from the service that has no matching constant will not map to
	// a Belegart.
	@XmlElement(name = "Belegart")
	@XmlSchemaType(name = "string")
	protected Belegart belegart;
	@XmlElement(name = "Belegnr")
	protected String belegnr;
	@XmlElement(name = "Beschreibung")
	protected String beschreibung;
	// Betrag uses BigDecimal so xs:decimal amounts keep their exact scale. For example, 10.10
	// stays 10.10 and is not turned into a binary double.
	@XmlElement(name = "Betrag")
	protected BigDecimal betrag;
	// The element is Remaining_Amount, and the Java field is renamed remainingAmount. Only the
	// element name counts on the wire.
	@XmlElement(name = "Remaining_Amount")
	protected BigDecimal remainingAmount;
	@XmlElement(name = "Externe_Belegnummer")
	protected String externeBelegnummer;
	// This is a Boolean wrapper, not a primitive, so null means the element was absent, which is
	// different from false.
	@XmlElement(name = "Offen")
	protected Boolean offen;

	/**
	 * Ruft den Wert der key-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Legt den Wert der key-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setKey(String value) {
		this.key = value;
	}

	/**
	 * Ruft den Wert der sachkontonr-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSachkontonr() {
		return sachkontonr;
	}

	/**
	 * Legt den Wert der sachkontonr-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setSachkontonr(String value) {
		this.sachkontonr = value;
	}

	/**
	 * Ruft den Wert der buchungsdatum-Eigenschaft ab.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getBuchungsdatum() {
		return buchungsdatum;
	}

	/**
	 * Legt den Wert der buchungsdatum-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setBuchungsdatum(XMLGregorianCalendar value) {
		this.buchungsdatum = value;
	}

	/**
	 * Ruft den Wert der belegart-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Belegart }
	 * 
	 */
	public Belegart getBelegart() {
		return belegart;
	}

	/**
	 * Legt den Wert der belegart-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link Belegart }
	 * 
	 */
	public void setBelegart(Belegart value) {
		this.belegart = value;
	}

	/**
	 * Ruft den Wert der belegnr-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getBelegnr() {
		return belegnr;
	}

	/**
	 * Legt den Wert der belegnr-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setBelegnr(String value) {
		this.belegnr = value;
	}

	/**
	 * Ruft den Wert der beschreibung-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getBeschreibung() {
		return beschreibung;
	}

	/**
	 * Legt den Wert der beschreibung-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setBeschreibung(String value) {
		this.beschreibung = value;
	}

	/**
	 * Ruft den Wert der betrag-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getBetrag() {
		return betrag;
	}

	/**
	 * Legt den Wert der betrag-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link BigDecimal }
	 * 
	 */
	public void setBetrag(BigDecimal value) {
		this.betrag = value;
	}

	/**
	 * Ruft den Wert der remainingAmount-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getRemainingAmount() {
		return remainingAmount;
	}

	/**
	 * Legt den Wert der remainingAmount-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link BigDecimal }
	 * 
	 */
	public void setRemainingAmount(BigDecimal value) {
		this.remainingAmount = value;
	}

	/**
	 * Ruft den Wert der externeBelegnummer-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getExterneBelegnummer() {
		return externeBelegnummer;
	}

	/**
	 * Legt den Wert der externeBelegnummer-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setExterneBelegnummer(String value) {
		this.externeBelegnummer = value;
	}

	/**
	 * Ruft den Wert der offen-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isOffen() {
		return offen;
	}

	/**
	 * Legt den Wert der offen-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setOffen(Boolean value) {
		this.offen = value;
	}

}
