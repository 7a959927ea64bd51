package de.ixnovo.info.web19.Nutzungsdauer;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

/**
 * <p>Java class for Nutzungsdauer complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Nutzungsdauer">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Key" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Beschreibung" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Von_Nutzungsdauer_Jahre" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="Bis_Nutzungsdauer_Jahre" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="Anlagenklassencode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Anlagensachgruppencode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Anlagenbuchungsgruppe" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Prozent_Lineare_AFA" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Nutzungsdauer", propOrder = {
    "key",
    "beschreibung",
    "vonNutzungsdauerJahre",
    "bisNutzungsdauerJahre",
    "anlagenklassencode",
    "anlagensachgruppencode",
    "anlagenbuchungsgruppe",
    "prozentLineareAFA"
})
public class Nutzungsdauer {

    // Every element is optional in the schema, so each getter may return null when the service
    // omits that field.
    @XmlElement(name = "Key")
    protected String key;
    @XmlElement(name = "Beschreibung")
    protected String beschreibung;
    // The lower bound of the useful-life range in years, paired with the upper bound below; the
    // code does not check that it is less than or equal to the upper bound.
    @XmlElement(name = "Von_Nutzungsdauer_Jahre")
    protected BigDecimal vonNutzungsdauerJahre;
    // The upper bound of the same range; both bounds may be null independently.
    @XmlElement(name = "Bis_Nutzungsdauer_Jahre")
    protected BigDecimal bisNutzungsdauerJahre;
    // The XML element names here must match the WSDL exactly, including case and underscores, or
    // the field stays null after unmarshalling.
    @XmlElement(name = "Anlagenklassencode")
    protected String anlagenklassencode;
    @XmlElement(name = "Anlagensachgruppencode")
    protected String anlagensachgruppencode;
    @XmlElement(name = "Anlagenbuchungsgruppe")
    protected String anlagenbuchungsgruppe;
    // Kept as BigDecimal so decimal percentages survive the round trip without binary rounding,
    // for example 12.5 stays exactly 12.5.
    @XmlElement(name = "Prozent_Lineare_AFA")
    protected BigDecimal prozentLineareAFA;

    /**
     * Gets the value of the key property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKey() {
        // Returns whatever the service sent; no trimming or validation is done.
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
     * Gets the value of the beschreibung property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBeschreibung() {
        return beschreibung;
    }

    /**
     * Sets the value of the beschreibung property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBeschreibung(String value) {
        this.beschreibung = value;
    }

    /**
     * Gets the value of the vonNutzungsdauerJahre property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getVonNutzungsdauerJahre() {
        return vonNutzungsdauerJahre;
    }

    /**
     * Sets the value of the vonNutzungsdauerJahre property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setVonNutzungsdauerJahre(BigDecimal value) {
        this.vonNutzungsdauerJahre = value;
    }

    /**
     * Gets the value of the bisNutzungsdauerJahre property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getBisNutzungsdauerJahre() {
        return bisNutzungsdauerJahre;
    }

    /**
     * Sets the value of the bisNutzungsdauerJahre property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setBisNutzungsdauerJahre(BigDecimal value) {
        this.bisNutzungsdauerJahre = value;
    }

    /**
     * Gets the value of the anlagenklassencode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAnlagenklassencode() {
        return anlagenklassencode;
    }

    /**
     * Sets the value of the anlagenklassencode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAnlagenklassencode(String value) {
        this.anlagenklassencode = value;
    }

    /**
     * Gets the value of the anlagensachgruppencode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAnlagensachgruppencode() {
        return anlagensachgruppencode;
    }

    /**
     * Sets the value of the anlagensachgruppencode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAnlagensachgruppencode(String value) {
        this.anlagensachgruppencode = value;
    }

    /**
     * Gets the value of the anlagenbuchungsgruppe property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAnlagenbuchungsgruppe() {
        return anlagenbuchungsgruppe;
    }

    /**
     * Sets the value of the anlagenbuchungsgruppe property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAnlagenbuchungsgruppe(String value) {
        this.anlagenbuchungsgruppe = value;
    }

    /**
     * Gets the value of the prozentLineareAFA property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getProzentLineareAFA() {
        return prozentLineareAFA;
    }

    /**
     * Sets the value of the prozentLineareAFA property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setProzentLineareAFA(BigDecimal value) {
        this.prozentLineareAFA = value;
    }

}
