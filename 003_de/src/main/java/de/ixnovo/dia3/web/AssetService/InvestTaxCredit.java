package de.ixnovo.dia3.web.AssetService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Field access with this propOrder fixes the element order KeyAsset, KeyBusinessYear, Creation,
 * Closure; the inherited ServiceData elements come first, before these.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InvestTaxCredit", propOrder = {
    "keyAsset",
    "keyBusinessYear",
    "creation",
    "closure"
})
public class InvestTaxCredit
    extends ServiceData {

    // Integer rather than int, so an absent element reads as null instead of 0, and null is left
    // out when writing.
    @XmlElement(name = "KeyAsset")
    protected Integer keyAsset;
    // Only the year of this value is meaningful as a key, but the schema type dateTime means full
    // date, time and possibly a zone are written; callers building it should keep the same time
    // part so keys compare equal.
    @XmlElement(name = "KeyBusinessYear")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar keyBusinessYear;
    // BigDecimal keeps decimal amounts exact; scale is kept as sent, so 10.0 and 10.00 are not
    // equal under equals, only under compareTo.
    @XmlElement(name = "Creation")
    protected BigDecimal creation;
    // Null means the element was absent, which is not the same as an amount of zero.
    @XmlElement(name = "Closure")
    protected BigDecimal closure;

    /**
     * Gets the value of the keyAsset property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getKeyAsset() {
        // May be null if the asset key was not sent.
        return keyAsset;
    }

    /**
     * Sets the value of the keyAsset property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setKeyAsset(Integer value) {
        this.keyAsset = value;
    }

    /**
     * Gets the value of the keyBusinessYear property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getKeyBusinessYear() {
        // Returns the mutable calendar object itself; changing it changes this record.
        return keyBusinessYear;
    }

    /**
     * Sets the value of the keyBusinessYear property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setKeyBusinessYear(XMLGregorianCalendar value) {
        // Stores the given calendar by reference, so later changes by the caller show here too.
        this.keyBusinessYear = value;
    }

    /**
     * Gets the value of the creation property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getCreation() {
        return creation;
    }

    /**
     * Sets the value of the creation property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setCreation(BigDecimal value) {
        this.creation = value;
    }

    /**
     * Gets the value of the closure property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getClosure() {
        return closure;
    }

    /**
     * Sets the value of the closure property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setClosure(BigDecimal value) {
        this.closure = value;
    }

}
