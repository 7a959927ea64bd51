package de.ixnovo.info.web19.Anlagenstatistik;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java-Klasse für Anlagenstatistik complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="Anlagenstatistik"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Key" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="Anlagennr" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="AfA_Buchcode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="Buchwert" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/&gt;
 *         &lt;element name="Grundlage_f&uuml;r_AfA" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/&gt;
 *         &lt;element name="Wartung" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/&gt;
 *         &lt;element name="Anschaffungskosten" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/&gt;
 *         &lt;element name="Normal_AfA" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/&gt;
 *         &lt;element name="Erh&ouml;hte_AfA" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/&gt;
 *         &lt;element name="Zuschreibung" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/&gt;
 *         &lt;element name="Sonder_AfA" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/&gt;
 *         &lt;element name="Benutzerdef_AfA" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/&gt;
 *         &lt;element name="Verkaufspreis" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/&gt;
 *         &lt;element name="Restwert" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/&gt;
 *         &lt;element name="Gewinn_Verlust" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/&gt;
 *         &lt;element name="Buchwert_bei_Verkauf" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/&gt;
 *         &lt;element name="Zuschusseingang" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/&gt;
 *         &lt;element name="Zuschussaufl&ouml;sung" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/&gt;
 *         &lt;element name="Zuschussbuchwert" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/&gt;
 *         &lt;element name="Eigenkapitalverzinsung" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/&gt;
 *         &lt;element name="Menge" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/&gt;
 *         &lt;element name="Letztes_Datum_Anschaffungskosten" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/&gt;
 *         &lt;element name="Letztes_Datum_Normal_AfA" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/&gt;
 *         &lt;element name="Letztes_Datum_Erh&ouml;hte_AfA" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/&gt;
 *         &lt;element name="Letztes_Zuschreibungsdatum" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/&gt;
 *         &lt;element name="Letztes_Datum_Sonder_AfA" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/&gt;
 *         &lt;element name="Letztes_Datum_Benutzerdef_AfA" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/&gt;
 *         &lt;element name="Letztes_Restwertdatum" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/&gt;
 *         &lt;element name="Letztes_Datum_Zuschusseingang" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/&gt;
 *         &lt;element name="Letztes_Datum_Zuschussaufl&ouml;sung" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/&gt;
 *         &lt;element name="Letztes_Datum_Verzinsung" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/&gt;
 *         &lt;element name="Anschaffungsdatum" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/&gt;
 *         &lt;element name="Fibu_Anschaffungsdatum" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/&gt;
 *         &lt;element name="Abgangsdatum" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anlagenstatistik", propOrder = { "key", "anlagennr",
		"afABuchcode", "buchwert", "grundlageFürAfA", "wartung",
		"anschaffungskosten", "normalAfA", "erhöhteAfA", "zuschreibung",
		"sonderAfA", "benutzerdefAfA", "verkaufspreis", "restwert",
		"gewinnVerlust", "buchwertBeiVerkauf", "zuschusseingang",
		"zuschussauflösung", "zuschussbuchwert", "eigenkapitalverzinsung",
		"menge", "letztesDatumAnschaffungskosten", "letztesDatumNormalAfA",
		"letztesDatumErhöhteAfA", "letztesZuschreibungsdatum",
		"letztesDatumSonderAfA", "letztesDatumBenutzerdefAfA",
		"letztesRestwertdatum", "letztesDatumZuschusseingang",
		"letztesDatumZuschussauflösung", "letztesDatumVerzinsung",
		"anschaffungsdatum", "fibuAnschaffungsdatum", "abgangsdatum" })
public class Anlagenstatistik {

	// With FIELD access, JAXB reads and writes these fields directly, so the getters and setters
	// below are never involved in marshalling. Each field's name must stay in the propOrder list
	// of the @XmlType; renaming one without updating that list makes the JAXB context fail to
	// build.
	@XmlElement(name = "Key")
	protected String key;
	// Like every element of this type, Anlagennr is optional (minOccurs="0"). When the element is
	// absent, the field stays null after unmarshalling, so callers must check for null before use.
	@XmlElement(name = "Anlagennr")
	protected String anlagennr;
	// The XML name differs from the Java name only by underscores and case. The element name given
	// here is what goes on the wire, so it must match the schema exactly.
	@XmlElement(name = "AfA_Buchcode")
	protected String afABuchcode;
	// All amounts are BigDecimal, matching xs:decimal, so no binary rounding happens on the way in
	// or out. Compare values with compareTo, not equals: equals treats 1.0 and 1.00 as different.
	@XmlElement(name = "Buchwert")
	protected BigDecimal buchwert;
	// The XML name contains a non-ASCII letter, so the source file and any XML produced from it
	// must use one consistent encoding. Otherwise the names will not match and the value is
	// silently dropped as an unknown element.
	@XmlElement(name = "Grundlage_für_AfA")
	protected BigDecimal grundlageFürAfA;
	@XmlElement(name = "Wartung")
	protected BigDecimal wartung;
	@XmlElement(name = "Anschaffungskosten")
	protected BigDecimal anschaffungskosten;
	@XmlElement(name = "Normal_AfA")
	protected BigDecimal normalAfA;
	// This element name also holds a non-ASCII letter. The encoding rule noted for
	// Grundlage_für_AfA applies here too.
	@XmlElement(name = "Erhöhte_AfA")
	protected BigDecimal erhöhteAfA;
	@XmlElement(name = "Zuschreibung")
	protected BigDecimal zuschreibung;
	@XmlElement(name = "Sonder_AfA")
	protected BigDecimal sonderAfA;
	@XmlElement(name = "Benutzerdef_AfA")
	protected BigDecimal benutzerdefAfA;
	@XmlElement(name = "Verkaufspreis")
	protected BigDecimal verkaufspreis;
	@XmlElement(name = "Restwert")
	protected BigDecimal restwert;
	@XmlElement(name = "Gewinn_Verlust")
	protected BigDecimal gewinnVerlust;
	@XmlElement(name = "Buchwert_bei_Verkauf")
	protected BigDecimal buchwertBeiVerkauf;
	@XmlElement(name = "Zuschusseingang")
	protected BigDecimal zuschusseingang;
	// This element name also holds a non-ASCII letter. The encoding rule noted for
	// Grundlage_für_AfA applies here too.
	@XmlElement(name = "Zuschussauflösung")
	protected BigDecimal zuschussauflösung;
	@XmlElement(name = "Zuschussbuchwert")
	protected BigDecimal zuschussbuchwert;
	@XmlElement(name = "Eigenkapitalverzinsung")
	protected BigDecimal eigenkapitalverzinsung;
	// Menge is a decimal, not an integer, so fractional quantities pass through unchanged.
	@XmlElement(name = "Menge")
	protected BigDecimal menge;
	// @XmlSchemaType("date") makes JAXB write only the date part of the calendar, with no time. A
	// time set by a caller is not written out.
	@XmlElement(name = "Letztes_Datum_Anschaffungskosten")
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar letztesDatumAnschaffungskosten;
	// The date fields are null when the element is absent. A null date means "not present", not a
	// default date.
	@XmlElement(name = "Letztes_Datum_Normal_AfA")
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar letztesDatumNormalAfA;
	// This element name also holds a non-ASCII letter. The encoding rule noted for
	// Grundlage_für_AfA applies here too.
	@XmlElement(name = "Letztes_Datum_Erhöhte_AfA")
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar letztesDatumErhöhteAfA;
	@XmlElement(name = "Letztes_Zuschreibungsdatum")
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar letztesZuschreibungsdatum;
	@XmlElement(name = "Letztes_Datum_Sonder_AfA")
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar letztesDatumSonderAfA;
	@XmlElement(name = "Letztes_Datum_Benutzerdef_AfA")
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar letztesDatumBenutzerdefAfA;
	@XmlElement(name = "Letztes_Restwertdatum")
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar letztesRestwertdatum;
	@XmlElement(name = "Letztes_Datum_Zuschusseingang")
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar letztesDatumZuschusseingang;
	// This element name also holds a non-ASCII letter. The encoding rule noted for
	// Grundlage_für_AfA applies here too.
	@XmlElement(name = "Letztes_Datum_Zuschussauflösung")
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar letztesDatumZuschussauflösung;
	@XmlElement(name = "Letztes_Datum_Verzinsung")
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar letztesDatumVerzinsung;
	@XmlElement(name = "Anschaffungsdatum")
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar anschaffungsdatum;
	// This date is kept separate from anschaffungsdatum. The two are independent elements and may
	// differ or be null on their own.
	@XmlElement(name = "Fibu_Anschaffungsdatum")
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar fibuAnschaffungsdatum;
	// This is the last element in propOrder, so it is written after all the other elements.
	@XmlElement(name = "Abgangsdatum")
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar abgangsdatum;

	/**
	 * Ruft den Wert der key-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getKey() {
		// Returns the stored reference itself; null means the element was absent.
		return key;
	}

	/**
	 * Legt den Wert der key-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setKey(String value) {
		// Stores the value as given. Null is accepted and omits the element when marshalling.
		this.key = value;
	}

	/**
	 * Ruft den Wert der anlagennr-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAnlagennr() {
		return anlagennr;
	}

	/**
	 * Legt den Wert der anlagennr-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAnlagennr(String value) {
		this.anlagennr = value;
	}

	/**
	 * Ruft den Wert der afABuchcode-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAfABuchcode() {
		return afABuchcode;
	}

	/**
	 * Legt den Wert der afABuchcode-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAfABuchcode(String value) {
		this.afABuchcode = value;
	}

	/**
	 * Ruft den Wert der buchwert-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getBuchwert() {
		// May be null. Arithmetic on the result needs a null check first.
		return buchwert;
	}

	/**
	 * Legt den Wert der buchwert-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setBuchwert(BigDecimal value) {
		// The reference is kept as is. BigDecimal is immutable, so sharing it is harmless.
		this.buchwert = value;
	}

	/**
	 * Ruft den Wert der grundlageFürAfA-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getGrundlageFürAfA() {
		// May be null when the element was absent.
		return grundlageFürAfA;
	}

	/**
	 * Legt den Wert der grundlageFürAfA-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setGrundlageFürAfA(BigDecimal value) {
		this.grundlageFürAfA = value;
	}

	/**
	 * Ruft den Wert der wartung-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getWartung() {
		return wartung;
	}

	/**
	 * Legt den Wert der wartung-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setWartung(BigDecimal value) {
		this.wartung = value;
	}

	/**
	 * Ruft den Wert der anschaffungskosten-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getAnschaffungskosten() {
		// May be null when the element was absent.
		return anschaffungskosten;
	}

	/**
	 * Legt den Wert der anschaffungskosten-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setAnschaffungskosten(BigDecimal value) {
		this.anschaffungskosten = value;
	}

	/**
	 * Ruft den Wert der normalAfA-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getNormalAfA() {
		return normalAfA;
	}

	/**
	 * Legt den Wert der normalAfA-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setNormalAfA(BigDecimal value) {
		this.normalAfA = value;
	}

	/**
	 * Ruft den Wert der erhöhteAfA-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getErhöhteAfA() {
		return erhöhteAfA;
	}

	/**
	 * Legt den Wert der erhöhteAfA-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setErhöhteAfA(BigDecimal value) {
		this.erhöhteAfA = value;
	}

	/**
	 * Ruft den Wert der zuschreibung-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getZuschreibung() {
		return zuschreibung;
	}

	/**
	 * Legt den Wert der zuschreibung-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setZuschreibung(BigDecimal value) {
		this.zuschreibung = value;
	}

	/**
	 * Ruft den Wert der sonderAfA-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getSonderAfA() {
		return sonderAfA;
	}

	/**
	 * Legt den Wert der sonderAfA-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setSonderAfA(BigDecimal value) {
		this.sonderAfA = value;
	}

	/**
	 * Ruft den Wert der benutzerdefAfA-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getBenutzerdefAfA() {
		return benutzerdefAfA;
	}

	/**
	 * Legt den Wert der benutzerdefAfA-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setBenutzerdefAfA(BigDecimal value) {
		this.benutzerdefAfA = value;
	}

	/**
	 * Ruft den Wert der verkaufspreis-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getVerkaufspreis() {
		// May be null when the element was absent.
		return verkaufspreis;
	}

	/**
	 * Legt den Wert der verkaufspreis-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setVerkaufspreis(BigDecimal value) {
		this.verkaufspreis = value;
	}

	/**
	 * Ruft den Wert der restwert-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getRestwert() {
		// May be null when the element was absent.
		return restwert;
	}

	/**
	 * Legt den Wert der restwert-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setRestwert(BigDecimal value) {
		this.restwert = value;
	}

	/**
	 * Ruft den Wert der gewinnVerlust-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getGewinnVerlust() {
		// May be null. The sign of the value is kept exactly as it was received.
		return gewinnVerlust;
	}

	/**
	 * Legt den Wert der gewinnVerlust-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setGewinnVerlust(BigDecimal value) {
		this.gewinnVerlust = value;
	}

	/**
	 * Ruft den Wert der buchwertBeiVerkauf-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getBuchwertBeiVerkauf() {
		return buchwertBeiVerkauf;
	}

	/**
	 * Legt den Wert der buchwertBeiVerkauf-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setBuchwertBeiVerkauf(BigDecimal value) {
		this.buchwertBeiVerkauf = value;
	}

	/**
	 * Ruft den Wert der zuschusseingang-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getZuschusseingang() {
		return zuschusseingang;
	}

	/**
	 * Legt den Wert der zuschusseingang-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setZuschusseingang(BigDecimal value) {
		this.zuschusseingang = value;
	}

	/**
	 * Ruft den Wert der zuschussauflösung-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getZuschussauflösung() {
		return zuschussauflösung;
	}

	/**
	 * Legt den Wert der zuschussauflösung-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setZuschussauflösung(BigDecimal value) {
		this.zuschussauflösung = value;
	}

	/**
	 * Ruft den Wert der zuschussbuchwert-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getZuschussbuchwert() {
		return zuschussbuchwert;
	}

	/**
	 * Legt den Wert der zuschussbuchwert-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setZuschussbuchwert(BigDecimal value) {
		this.zuschussbuchwert = value;
	}

	/**
	 * Ruft den Wert der eigenkapitalverzinsung-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getEigenkapitalverzinsung() {
		return eigenkapitalverzinsung;
	}

	/**
	 * Legt den Wert der eigenkapitalverzinsung-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setEigenkapitalverzinsung(BigDecimal value) {
		this.eigenkapitalverzinsung = value;
	}

	/**
	 * Ruft den Wert der menge-Eigenschaft ab.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getMenge() {
		// May be null when the element was absent.
		return menge;
	}

	/**
	 * Legt den Wert der menge-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setMenge(BigDecimal value) {
		this.menge = value;
	}

	/**
	 * Ruft den Wert der letztesDatumAnschaffungskosten-Eigenschaft ab.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getLetztesDatumAnschaffungskosten() {
		// Returns the same XMLGregorianCalendar object the field holds. XMLGregorianCalendar is
		// mutable, so changing the returned object changes this record.
		return letztesDatumAnschaffungskosten;
	}

	/**
	 * Legt den Wert der letztesDatumAnschaffungskosten-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setLetztesDatumAnschaffungskosten(XMLGregorianCalendar value) {
		// Keeps the caller's calendar object rather than a copy. Later changes the caller makes to
		// it also show up here.
		this.letztesDatumAnschaffungskosten = value;
	}

	/**
	 * Ruft den Wert der letztesDatumNormalAfA-Eigenschaft ab.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getLetztesDatumNormalAfA() {
		// Returns the held calendar object itself, so changes to it affect this record.
		return letztesDatumNormalAfA;
	}

	/**
	 * Legt den Wert der letztesDatumNormalAfA-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setLetztesDatumNormalAfA(XMLGregorianCalendar value) {
		// Keeps the caller's calendar object rather than a copy.
		this.letztesDatumNormalAfA = value;
	}

	/**
	 * Ruft den Wert der letztesDatumErhöhteAfA-Eigenschaft ab.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getLetztesDatumErhöhteAfA() {
		return letztesDatumErhöhteAfA;
	}

	/**
	 * Legt den Wert der letztesDatumErhöhteAfA-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setLetztesDatumErhöhteAfA(XMLGregorianCalendar value) {
		this.letztesDatumErhöhteAfA = value;
	}

	/**
	 * Ruft den Wert der letztesZuschreibungsdatum-Eigenschaft ab.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getLetztesZuschreibungsdatum() {
		return letztesZuschreibungsdatum;
	}

	/**
	 * Legt den Wert der letztesZuschreibungsdatum-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setLetztesZuschreibungsdatum(XMLGregorianCalendar value) {
		this.letztesZuschreibungsdatum = value;
	}

	/**
	 * Ruft den Wert der letztesDatumSonderAfA-Eigenschaft ab.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getLetztesDatumSonderAfA() {
		return letztesDatumSonderAfA;
	}

	/**
	 * Legt den Wert der letztesDatumSonderAfA-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setLetztesDatumSonderAfA(XMLGregorianCalendar value) {
		this.letztesDatumSonderAfA = value;
	}

	/**
	 * Ruft den Wert der letztesDatumBenutzerdefAfA-Eigenschaft ab.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getLetztesDatumBenutzerdefAfA() {
		return letztesDatumBenutzerdefAfA;
	}

	/**
	 * Legt den Wert der letztesDatumBenutzerdefAfA-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setLetztesDatumBenutzerdefAfA(XMLGregorianCalendar value) {
		this.letztesDatumBenutzerdefAfA = value;
	}

	/**
	 * Ruft den Wert der letztesRestwertdatum-Eigenschaft ab.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getLetztesRestwertdatum() {
		return letztesRestwertdatum;
	}

	/**
	 * Legt den Wert der letztesRestwertdatum-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setLetztesRestwertdatum(XMLGregorianCalendar value) {
		this.letztesRestwertdatum = value;
	}

	/**
	 * Ruft den Wert der letztesDatumZuschusseingang-Eigenschaft ab.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getLetztesDatumZuschusseingang() {
		return letztesDatumZuschusseingang;
	}

	/**
	 * Legt den Wert der letztesDatumZuschusseingang-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setLetztesDatumZuschusseingang(XMLGregorianCalendar value) {
		this.letztesDatumZuschusseingang = value;
	}

	/**
	 * Ruft den Wert der letztesDatumZuschussauflösung-Eigenschaft ab.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getLetztesDatumZuschussauflösung() {
		return letztesDatumZuschussauflösung;
	}

	/**
	 * Legt den Wert der letztesDatumZuschussauflösung-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setLetztesDatumZuschussauflösung(XMLGregorianCalendar value) {
		this.letztesDatumZuschussauflösung = value;
	}

	/**
	 * Ruft den Wert der letztesDatumVerzinsung-Eigenschaft ab.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getLetztesDatumVerzinsung() {
		return letztesDatumVerzinsung;
	}

	/**
	 * Legt den Wert der letztesDatumVerzinsung-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setLetztesDatumVerzinsung(XMLGregorianCalendar value) {
		this.letztesDatumVerzinsung = value;
	}

	/**
	 * Ruft den Wert der anschaffungsdatum-Eigenschaft ab.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getAnschaffungsdatum() {
		// May be null. Returns the held mutable calendar object itself.
		return anschaffungsdatum;
	}

	/**
	 * Legt den Wert der anschaffungsdatum-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setAnschaffungsdatum(XMLGregorianCalendar value) {
		// Keeps the caller's calendar object rather than a copy. Null omits the element.
		this.anschaffungsdatum = value;
	}

	/**
	 * Ruft den Wert der fibuAnschaffungsdatum-Eigenschaft ab.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getFibuAnschaffungsdatum() {
		// May be null independently of anschaffungsdatum.
		return fibuAnschaffungsdatum;
	}

	/**
	 * Legt den Wert der fibuAnschaffungsdatum-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setFibuAnschaffungsdatum(XMLGregorianCalendar value) {
		this.fibuAnschaffungsdatum = value;
	}

	/**
	 * Ruft den Wert der abgangsdatum-Eigenschaft ab.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getAbgangsdatum() {
		// May be null when the element was absent.
		return abgangsdatum;
	}

	/**
	 * Legt den Wert der abgangsdatum-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setAbgangsdatum(XMLGregorianCalendar value) {
		// Keeps the caller's calendar object rather than a copy. Null omits the element.
		this.abgangsdatum = value;
	}

}
