package de.ixnovo.info.web.Nutzungsdauer;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

/**
 * <p>Java-Klasse f√ºr Nutzungsdauer complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>{@code
 * <complexType name="Nutzungsdauer">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="Key" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="Beschreibung" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="Von_Nutzungsdauer_Jahre" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="Bis_Nutzungsdauer_Jahre" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="Anlagenklassencode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="Anlagensachgruppencode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="Anlagenbuchungsgruppe" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="Prozent_Lineare_AFA" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * }</pre>
 * 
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

    // Every element is optional in the schema, so any getter here may return null after
    // unmarshalling.
    @XmlElement(name = "Key")
    protected String key;
    // The names in these annotations are the wire names and must stay in step with the schema and
    // with the values in NutzungsdauerFields.
    @XmlElement(name = "Beschreibung")
    protected String beschreibung;
    // The lower bound of the useful-life range in years. BigDecimal keeps the decimal value
    // exactly, so 2.5 stays 2.5 and is never rounded as a double would be.
    @XmlElement(name = "Von_Nutzungsdauer_Jahre")
    protected BigDecimal vonNutzungsdauerJahre;
    // The upper bound of the range. Nothing here checks that it is at least the lower bound or
    // that either is non-negative.
    @XmlElement(name = "Bis_Nutzungsdauer_Jahre")
    protected BigDecimal bisNutzungsdauerJahre;
    // The three code fields are plain strings, and no format or length is enforced on this side.
    @XmlElement(name = "Anlagenklassencode")
    protected String anlagenklassencode;
    @XmlElement(name = "Anlagensachgruppencode")
    protected String anlagensachgruppencode;
    @XmlElement(name = "Anlagenbuchungsgruppe")
    protected String anlagenbuchungsgruppe;
    // The percentage for straight-line depreciation, held as a decimal. The class does not check
    // it against the year bounds; for example 10 years and 10 percent are simply stored side by
    // side.
    @XmlElement(name = "Prozent_Lineare_AFA")
    protected BigDecimal prozentLineareAFA;

    /**
     * Ruft den Wert der key-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKey() {
        // Returns null when the Key element was absent. This value is what IsUpdated and
        // GetRecIdFromKey take.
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
        // Setters store the reference as given and never validate it.
        this.key = value;
    }

    /**
     * Ruft den Wert der beschreibung-Eigenschaft ab.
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
     * Legt den Wert der beschreibung-Eigenschaft fest.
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
     * Ruft den Wert der vonNutzungsdauerJahre-Eigenschaft ab.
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
     * Legt den Wert der vonNutzungsdauerJahre-Eigenschaft fest.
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
     * Ruft den Wert der bisNutzungsdauerJahre-Eigenschaft ab.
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
     * Legt den Wert der bisNutzungsdauerJahre-Eigenschaft fest.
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
     * Ruft den Wert der anlagenklassencode-Eigenschaft ab.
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
     * Legt den Wert der anlagenklassencode-Eigenschaft fest.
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
     * Ruft den Wert der anlagensachgruppencode-Eigenschaft ab.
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
     * Legt den Wert der anlagensachgruppencode-Eigenschaft fest.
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
     * Ruft den Wert der anlagenbuchungsgruppe-Eigenschaft ab.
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
     * Legt den Wert der anlagenbuchungsgruppe-Eigenschaft fest.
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
     * Ruft den Wert der prozentLineareAFA-Eigenschaft ab.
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
     * Legt den Wert der prozentLineareAFA-Eigenschaft fest.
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
