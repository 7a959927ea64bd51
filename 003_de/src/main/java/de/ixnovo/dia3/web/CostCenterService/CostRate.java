package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * One cost-rate row. The amounts are BigDecimal so values are passed as sent, with no binary
 * floating-point rounding.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CostRate", propOrder = {
    "costCenter",
    "mUnit",
    "planning",
    "businessYear",
    "postingPeriod",
    "plannedRate",
    "plannedFixed",
    "plannedVariable",
    "currentRate",
    "currentFixed",
    "currentVariable"
})
public class CostRate
    extends ServiceData
{

    // propOrder above fixes the element order, so a renamed or added field must be changed there
    // too.
    @XmlElement(name = "CostCenter")
    protected String costCenter;
    // A boxed Integer, so a missing element stays null instead of becoming zero.
    @XmlElement(name = "MUnit")
    protected Integer mUnit;
    // A boxed Integer, so a missing element stays null instead of becoming zero.
    @XmlElement(name = "Planning")
    protected Integer planning;
    // Typed as an xs:dateTime even though it is named a year. The whole timestamp is sent, time
    // zone included when one is set.
    @XmlElement(name = "BusinessYear")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar businessYear;
    // Sent as a string, not a number, so the server's format is kept unchanged.
    @XmlElement(name = "PostingPeriod")
    protected String postingPeriod;
    // The planned figures come as three values: a rate, a fixed part and a variable part. This
    // code does not check that they relate to one another.
    @XmlElement(name = "PlannedRate")
    protected BigDecimal plannedRate;
    @XmlElement(name = "PlannedFixed")
    protected BigDecimal plannedFixed;
    @XmlElement(name = "PlannedVariable")
    protected BigDecimal plannedVariable;
    // Current counterparts of the planned figures. They are stored independently of them.
    @XmlElement(name = "CurrentRate")
    protected BigDecimal currentRate;
    @XmlElement(name = "CurrentFixed")
    protected BigDecimal currentFixed;
    @XmlElement(name = "CurrentVariable")
    protected BigDecimal currentVariable;

    /**
     * Ruft den Wert der costCenter-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCostCenter() {
        // Every getter returns null for an element missing from the response.
        return costCenter;
    }

    /**
     * Legt den Wert der costCenter-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCostCenter(String value) {
        this.costCenter = value;
    }

    /**
     * Ruft den Wert der mUnit-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMUnit() {
        return mUnit;
    }

    /**
     * Legt den Wert der mUnit-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMUnit(Integer value) {
        this.mUnit = value;
    }

    /**
     * Ruft den Wert der planning-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getPlanning() {
        return planning;
    }

    /**
     * Legt den Wert der planning-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setPlanning(Integer value) {
        this.planning = value;
    }

    /**
     * Ruft den Wert der businessYear-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getBusinessYear() {
        return businessYear;
    }

    /**
     * Legt den Wert der businessYear-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setBusinessYear(XMLGregorianCalendar value) {
        this.businessYear = value;
    }

    /**
     * Ruft den Wert der postingPeriod-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPostingPeriod() {
        return postingPeriod;
    }

    /**
     * Legt den Wert der postingPeriod-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPostingPeriod(String value) {
        this.postingPeriod = value;
    }

    /**
     * Ruft den Wert der plannedRate-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getPlannedRate() {
        // Returns the instance held by this object, so a caller keeps the same reference.
        return plannedRate;
    }

    /**
     * Legt den Wert der plannedRate-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setPlannedRate(BigDecimal value) {
        this.plannedRate = value;
    }

    /**
     * Ruft den Wert der plannedFixed-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getPlannedFixed() {
        return plannedFixed;
    }

    /**
     * Legt den Wert der plannedFixed-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setPlannedFixed(BigDecimal value) {
        this.plannedFixed = value;
    }

    /**
     * Ruft den Wert der plannedVariable-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getPlannedVariable() {
        return plannedVariable;
    }

    /**
     * Legt den Wert der plannedVariable-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setPlannedVariable(BigDecimal value) {
        this.plannedVariable = value;
    }

    /**
     * Ruft den Wert der currentRate-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getCurrentRate() {
        return currentRate;
    }

    /**
     * Legt den Wert der currentRate-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setCurrentRate(BigDecimal value) {
        this.currentRate = value;
    }

    /**
     * Ruft den Wert der currentFixed-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getCurrentFixed() {
        return currentFixed;
    }

    /**
     * Legt den Wert der currentFixed-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setCurrentFixed(BigDecimal value) {
        this.currentFixed = value;
    }

    /**
     * Ruft den Wert der currentVariable-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getCurrentVariable() {
        return currentVariable;
    }

    /**
     * Legt den Wert der currentVariable-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setCurrentVariable(BigDecimal value) {
        this.currentVariable = value;
    }

}
