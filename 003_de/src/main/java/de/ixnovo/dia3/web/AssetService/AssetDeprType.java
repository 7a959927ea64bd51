package de.ixnovo.dia3.web.AssetService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Klasse für AssetDeprType complex type.
 * <p>
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 *
 * <pre>{@code
 * <complexType name="AssetDeprType">
 *   <complexContent>
 *     <extension base="{http://diamant-software/webservices/}ServiceData">
 *       <sequence>
 *         <element name="KeyAsset" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         <element name="KeyDeprType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="DeprMethod" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="TargetUsage" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="TotalUsage" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="DisplayAcquCosts" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="TotalAcquCosts" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="DeprTotal" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="SpecialDeprTotal" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="PartValueDeprTotal" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="SubsidyTotal" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="ResidualBookValue" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="UsefulLife" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         <element name="ResidualUsefulLife" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         <element name="Percentage" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="DeprStart" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         <element name="ShiftFactor" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="SimplificationRule" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         <element name="SpecialDepr" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         <element name="ManualDepr" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="Usage" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="RetirementCompTo" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         <element name="RetirementCompVers" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *       </sequence>
 *     </extension>
 *   </complexContent>
 * </complexType>
 * }</pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AssetDeprType", propOrder = {
        "keyAsset",
        "keyDeprType",
        "deprMethod",
        "targetUsage",
        "totalUsage",
        "displayAcquCosts",
        "totalAcquCosts",
        "deprTotal",
        "specialDeprTotal",
        "partValueDeprTotal",
        "subsidyTotal",
        "residualBookValue",
        "usefulLife",
        "residualUsefulLife",
        "percentage",
        "deprStart",
        "shiftFactor",
        "simplificationRule",
        "specialDepr",
        "manualDepr",
        "usage",
        "retirementCompTo",
        "retirementCompVers"
})
public class AssetDeprType extends ServiceData {

    // KeyAsset is optional in the schema, so this stays null when the element is absent; an
    // Integer rather than an int keeps "not sent" apart from zero. The same holds for every boxed
    // field below.
    @XmlElement(name = "KeyAsset")
    protected Integer keyAsset;
    // Element names here are case-sensitive and must match the schema exactly; renaming only the
    // Java field is safe because the XmlElement name, not the field name, is written to the XML.
    @XmlElement(name = "KeyDeprType")
    protected String keyDeprType;
    // Plain String with no restriction; any text the service sends is kept unchanged.
    @XmlElement(name = "DeprMethod")
    protected String deprMethod;
    // BigDecimal keeps the xs:decimal value exactly, with no binary rounding, so amounts read back
    // the same scale they were sent with.
    @XmlElement(name = "TargetUsage")
    protected BigDecimal targetUsage;
    // Null when TotalUsage is absent; callers doing arithmetic must check for null first.
    @XmlElement(name = "TotalUsage")
    protected BigDecimal totalUsage;
    // Serialized in the position given by propOrder; moving a field in the propOrder list changes
    // the element order on the wire.
    @XmlElement(name = "DisplayAcquCosts")
    protected BigDecimal displayAcquCosts;
    // Optional decimal; an absent element and an element holding zero unmarshal to different
    // values, null and zero.
    @XmlElement(name = "TotalAcquCosts")
    protected BigDecimal totalAcquCosts;
    // Optional decimal; null when DeprTotal is not sent.
    @XmlElement(name = "DeprTotal")
    protected BigDecimal deprTotal;
    // Optional decimal; null when SpecialDeprTotal is not sent.
    @XmlElement(name = "SpecialDeprTotal")
    protected BigDecimal specialDeprTotal;
    // Optional decimal; null when PartValueDeprTotal is not sent.
    @XmlElement(name = "PartValueDeprTotal")
    protected BigDecimal partValueDeprTotal;
    // Optional decimal; null when SubsidyTotal is not sent.
    @XmlElement(name = "SubsidyTotal")
    protected BigDecimal subsidyTotal;
    // Optional decimal; null when ResidualBookValue is not sent.
    @XmlElement(name = "ResidualBookValue")
    protected BigDecimal residualBookValue;
    // xs:int maps to a 32-bit Integer, so values outside the int range fail to unmarshal rather
    // than wrap around.
    @XmlElement(name = "UsefulLife")
    protected Integer usefulLife;
    // Optional xs:int, boxed so that an absent element gives null.
    @XmlElement(name = "ResidualUsefulLife")
    protected Integer residualUsefulLife;
    // Optional decimal; its scale is kept exactly as received.
    @XmlElement(name = "Percentage")
    protected BigDecimal percentage;
    // XmlSchemaType fixes the output form to xs:dateTime, so this is written with both a date and
    // a time part, plus a timezone only if one is set.
    @XmlElement(name = "DeprStart")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar deprStart;
    // Optional decimal; null when ShiftFactor is not sent.
    @XmlElement(name = "ShiftFactor")
    protected BigDecimal shiftFactor;
    // Boxed Boolean so that an absent element gives null instead of false; the getter is therefore
    // named isSimplificationRule and can return null.
    @XmlElement(name = "SimplificationRule")
    protected Boolean simplificationRule;
    // Unlike the decimal SpecialDepr in AssetPreview, this one is an xs:int.
    @XmlElement(name = "SpecialDepr")
    protected Integer specialDepr;
    // Optional decimal; null when ManualDepr is not sent.
    @XmlElement(name = "ManualDepr")
    protected BigDecimal manualDepr;
    // Optional decimal; null when Usage is not sent.
    @XmlElement(name = "Usage")
    protected BigDecimal usage;
    // Written as xs:dateTime like deprStart; null leaves the element out entirely.
    @XmlElement(name = "RetirementCompTo")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar retirementCompTo;
    // Optional xs:int; null when RetirementCompVers is not sent.
    @XmlElement(name = "RetirementCompVers")
    protected Integer retirementCompVers;

    /**
     * Ruft den Wert der keyAsset-Eigenschaft ab.
     *
     * @return possible object is {@link Integer }
     */
    public Integer getKeyAsset() {
        return keyAsset;
    }

    /**
     * Legt den Wert der keyAsset-Eigenschaft fest.
     *
     * @param value allowed object is {@link Integer }
     */
    public void setKeyAsset(Integer value) {
        this.keyAsset = value;
    }

    /**
     * Ruft den Wert der keyDeprType-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     */
    public String getKeyDeprType() {
        return keyDeprType;
    }

    /**
     * Legt den Wert der keyDeprType-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     */
    public void setKeyDeprType(String value) {
        this.keyDeprType = value;
    }

    /**
     * Ruft den Wert der deprMethod-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     */
    public String getDeprMethod() {
        return deprMethod;
    }

    /**
     * Legt den Wert der deprMethod-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     */
    public void setDeprMethod(String value) {
        this.deprMethod = value;
    }

    /**
     * Ruft den Wert der targetUsage-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getTargetUsage() {
        return targetUsage;
    }

    /**
     * Legt den Wert der targetUsage-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setTargetUsage(BigDecimal value) {
        this.targetUsage = value;
    }

    /**
     * Ruft den Wert der totalUsage-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getTotalUsage() {
        return totalUsage;
    }

    /**
     * Legt den Wert der totalUsage-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setTotalUsage(BigDecimal value) {
        this.totalUsage = value;
    }

    /**
     * Ruft den Wert der displayAcquCosts-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getDisplayAcquCosts() {
        return displayAcquCosts;
    }

    /**
     * Legt den Wert der displayAcquCosts-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setDisplayAcquCosts(BigDecimal value) {
        this.displayAcquCosts = value;
    }

    /**
     * Ruft den Wert der totalAcquCosts-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getTotalAcquCosts() {
        return totalAcquCosts;
    }

    /**
     * Legt den Wert der totalAcquCosts-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setTotalAcquCosts(BigDecimal value) {
        this.totalAcquCosts = value;
    }

    /**
     * Ruft den Wert der deprTotal-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getDeprTotal() {
        return deprTotal;
    }

    /**
     * Legt den Wert der deprTotal-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setDeprTotal(BigDecimal value) {
        this.deprTotal = value;
    }

    /**
     * Ruft den Wert der specialDeprTotal-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getSpecialDeprTotal() {
        return specialDeprTotal;
    }

    /**
     * Legt den Wert der specialDeprTotal-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setSpecialDeprTotal(BigDecimal value) {
        this.specialDeprTotal = value;
    }

    /**
     * Ruft den Wert der partValueDeprTotal-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getPartValueDeprTotal() {
        return partValueDeprTotal;
    }

    /**
     * Legt den Wert der partValueDeprTotal-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setPartValueDeprTotal(BigDecimal value) {
        this.partValueDeprTotal = value;
    }

    /**
     * Ruft den Wert der subsidyTotal-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getSubsidyTotal() {
        return subsidyTotal;
    }

    /**
     * Legt den Wert der subsidyTotal-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setSubsidyTotal(BigDecimal value) {
        this.subsidyTotal = value;
    }

    /**
     * Ruft den Wert der residualBookValue-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getResidualBookValue() {
        return residualBookValue;
    }

    /**
     * Legt den Wert der residualBookValue-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setResidualBookValue(BigDecimal value) {
        this.residualBookValue = value;
    }

    /**
     * Ruft den Wert der usefulLife-Eigenschaft ab.
     *
     * @return possible object is {@link Integer }
     */
    public Integer getUsefulLife() {
        return usefulLife;
    }

    /**
     * Legt den Wert der usefulLife-Eigenschaft fest.
     *
     * @param value allowed object is {@link Integer }
     */
    public void setUsefulLife(Integer value) {
        this.usefulLife = value;
    }

    /**
     * Ruft den Wert der residualUsefulLife-Eigenschaft ab.
     *
     * @return possible object is {@link Integer }
     */
    public Integer getResidualUsefulLife() {
        return residualUsefulLife;
    }

    /**
     * Legt den Wert der residualUsefulLife-Eigenschaft fest.
     *
     * @param value allowed object is {@link Integer }
     */
    public void setResidualUsefulLife(Integer value) {
        this.residualUsefulLife = value;
    }

    /**
     * Ruft den Wert der percentage-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getPercentage() {
        return percentage;
    }

    /**
     * Legt den Wert der percentage-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setPercentage(BigDecimal value) {
        this.percentage = value;
    }

    /**
     * Ruft den Wert der deprStart-Eigenschaft ab.
     *
     * @return possible object is {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getDeprStart() {
        return deprStart;
    }

    /**
     * Legt den Wert der deprStart-Eigenschaft fest.
     *
     * @param value allowed object is {@link XMLGregorianCalendar }
     */
    public void setDeprStart(XMLGregorianCalendar value) {
        this.deprStart = value;
    }

    /**
     * Ruft den Wert der shiftFactor-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getShiftFactor() {
        return shiftFactor;
    }

    /**
     * Legt den Wert der shiftFactor-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setShiftFactor(BigDecimal value) {
        this.shiftFactor = value;
    }

    /**
     * Ruft den Wert der simplificationRule-Eigenschaft ab.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isSimplificationRule() {
        // Returns the boxed value, so unboxing it straight into a boolean throws a
        // NullPointerException when the element was absent.
        return simplificationRule;
    }

    /**
     * Legt den Wert der simplificationRule-Eigenschaft fest.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setSimplificationRule(Boolean value) {
        this.simplificationRule = value;
    }

    /**
     * Ruft den Wert der specialDepr-Eigenschaft ab.
     *
     * @return possible object is {@link Integer }
     */
    public Integer getSpecialDepr() {
        return specialDepr;
    }

    /**
     * Legt den Wert der specialDepr-Eigenschaft fest.
     *
     * @param value allowed object is {@link Integer }
     */
    public void setSpecialDepr(Integer value) {
        this.specialDepr = value;
    }

    /**
     * Ruft den Wert der manualDepr-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getManualDepr() {
        return manualDepr;
    }

    /**
     * Legt den Wert der manualDepr-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setManualDepr(BigDecimal value) {
        this.manualDepr = value;
    }

    /**
     * Ruft den Wert der usage-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getUsage() {
        return usage;
    }

    /**
     * Legt den Wert der usage-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setUsage(BigDecimal value) {
        this.usage = value;
    }

    /**
     * Ruft den Wert der retirementCompTo-Eigenschaft ab.
     *
     * @return possible object is {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getRetirementCompTo() {
        return retirementCompTo;
    }

    /**
     * Legt den Wert der retirementCompTo-Eigenschaft fest.
     *
     * @param value allowed object is {@link XMLGregorianCalendar }
     */
    public void setRetirementCompTo(XMLGregorianCalendar value) {
        this.retirementCompTo = value;
    }

    /**
     * Ruft den Wert der retirementCompVers-Eigenschaft ab.
     *
     * @return possible object is {@link Integer }
     */
    public Integer getRetirementCompVers() {
        return retirementCompVers;
    }

    /**
     * Legt den Wert der retirementCompVers-Eigenschaft fest.
     *
     * @param value allowed object is {@link Integer }
     */
    public void setRetirementCompVers(Integer value) {
        this.retirementCompVers = value;
    }

}
