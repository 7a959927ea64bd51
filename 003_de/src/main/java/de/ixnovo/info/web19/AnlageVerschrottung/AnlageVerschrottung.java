package de.ixnovo.info.web19.AnlageVerschrottung;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Verschrottung von Anlagen
 * 
 * java class for AnlageVerschrottung complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnlageVerschrottung", propOrder = {
    "key",
    "anlagennr",
    "gemeindenr",
    "afABuchcode",
    "buchungsdatum",
    "anlagedatum",
    "verschrottungsart",
    "teilverschrottungBetrag",
    "teilverschrottungProzent"
})
public class AnlageVerschrottung {

    // Element names such as "Key" and "AfA_Buchcode" must match the service schema exactly;
    // renaming the Java field is harmless, but changing the name attribute breaks marshalling
    // against the WSDL.
    @XmlElement(name = "Key")
    protected String key;
    // Every element here lacks required = true, so an absent element unmarshals to null and a null
    // field is left out of the outgoing XML.
    @XmlElement(name = "Anlagennr")
    protected String anlagennr;
    @XmlElement(name = "Gemeindenr")
    protected String gemeindenr;
    @XmlElement(name = "AfA_Buchcode")
    protected String afABuchcode;
    // XmlSchemaType "date" makes JAXB write only the date part of the calendar, so any time or
    // zone set on the value is not sent as xs:dateTime.
    @XmlElement(name = "Buchungsdatum")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar buchungsdatum;
    @XmlElement(name = "Anlagedatum")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar anlagedatum;
    // Verschrottungsart is written as its enum string value; an unknown string coming back from
    // the service cannot map to a constant and yields null rather than a value.
    @XmlElement(name = "Verschrottungsart")
    @XmlSchemaType(name = "string")
    protected Verschrottungsart verschrottungsart;
    // Betrag and Prozent are both optional BigDecimals, and this class does not check that only
    // one is set or that the percentage lies in any range.
    @XmlElement(name = "Teilverschrottung_Betrag")
    protected BigDecimal teilverschrottungBetrag;
    // The position in propOrder fixes where this element appears in the sequence; reordering the
    // list changes the XML the service receives.
    @XmlElement(name = "Teilverschrottung_Prozent")
    protected BigDecimal teilverschrottungProzent;

    /**
     * Gets the value of the key property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKey() {
        // The key is carried back and forth unchanged; this class never creates or alters it, it
        // only holds what the service returned.
        return key;
    }

    /**
     * Sets the value of the key property.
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
     * Gets the value of the anlagennr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAnlagennr() {
        return anlagennr;
    }

    /**
     * Sets the value of the anlagennr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAnlagennr(String value) {
        this.anlagennr = value;
    }

    /**
     * Gets the value of the gemeindenr property.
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
     * Sets the value of the gemeindenr property.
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
     * Gets the value of the afABuchcode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAfABuchcode() {
        return afABuchcode;
    }

    /**
     * Sets the value of the afABuchcode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAfABuchcode(String value) {
        this.afABuchcode = value;
    }

    /**
     * Gets the value of the buchungsdatum property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getBuchungsdatum() {
        return buchungsdatum;
    }

    /**
     * Sets the value of the buchungsdatum property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setBuchungsdatum(XMLGregorianCalendar value) {
        this.buchungsdatum = value;
    }

    /**
     * Gets the value of the anlagedatum property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getAnlagedatum() {
        return anlagedatum;
    }

    /**
     * Sets the value of the anlagedatum property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setAnlagedatum(XMLGregorianCalendar value) {
        this.anlagedatum = value;
    }

    /**
     * Gets the value of the verschrottungsart property.
     * 
     * @return
     *     possible object is
     *     {@link de.ixnovo.info.web19.AnlageVerschrottung.Verschrottungsart }
     *     
     */
    public Verschrottungsart getVerschrottungsart() {
        return verschrottungsart;
    }

    /**
     * Sets the value of the verschrottungsart property.
     * 
     * @param value
     *     allowed object is
     *     {@link de.ixnovo.info.web19.AnlageVerschrottung.Verschrottungsart }
     *     
     */
    public void setVerschrottungsart(Verschrottungsart value) {
        this.verschrottungsart = value;
    }

    /**
     * Gets the value of the teilverschrottungBetrag property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTeilverschrottungBetrag() {
        return teilverschrottungBetrag;
    }

    /**
     * Sets the value of the teilverschrottungBetrag property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTeilverschrottungBetrag(BigDecimal value) {
        this.teilverschrottungBetrag = value;
    }

    /**
     * Gets the value of the teilverschrottungProzent property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTeilverschrottungProzent() {
        return teilverschrottungProzent;
    }

    /**
     * Sets the value of the teilverschrottungProzent property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTeilverschrottungProzent(BigDecimal value) {
        this.teilverschrottungProzent = value;
    }

}
