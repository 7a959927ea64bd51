package de.ixnovo.dia3.web.AssetService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

/**
 * <p>Klasse für AssetPreview complex type.
 * <p>
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 *
 * <pre>{@code
 * <complexType name="AssetPreview">
 *   <complexContent>
 *     <extension base="{http://diamant-software/webservices/}ServiceData">
 *       <sequence>
 *         <element name="Year" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="NormalDepr" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="SpecialDepr" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="PartValueDepr" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="RetirementPropDepr" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="DeprYear" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="ResidualBookValue" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="DeprTotal" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="DeprTotalBYStart" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="SpecialDeprTotal" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="PartValueDeprTotal" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="SubsidyTotal" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="AcquisitionCosts" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="TotalAcquCosts" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="RBVBYBegin" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="ResidualUsefulLife" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         <element name="Receipt" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="Appreciation" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="TransferReceipt" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="TransferRetirement" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="ManualDepr" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="ManualSpecialDepr" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="Usage" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="Subsidy" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="Retirement" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="RetirementCumDepr" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="RetirementRBV" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="RetirementRevenue" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="ReplacementValue" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="ComputationBase" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="DeprPercentage" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="Interests" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         <element name="InsuranceValue" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *       </sequence>
 *     </extension>
 *   </complexContent>
 * </complexType>
 * }</pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AssetPreview", propOrder = {
        "year",
        "normalDepr",
        "specialDepr",
        "partValueDepr",
        "retirementPropDepr",
        "deprYear",
        "residualBookValue",
        "deprTotal",
        "deprTotalBYStart",
        "specialDeprTotal",
        "partValueDeprTotal",
        "subsidyTotal",
        "acquisitionCosts",
        "totalAcquCosts",
        "rbvbyBegin",
        "residualUsefulLife",
        "receipt",
        "appreciation",
        "transferReceipt",
        "transferRetirement",
        "manualDepr",
        "manualSpecialDepr",
        "usage",
        "subsidy",
        "retirement",
        "retirementCumDepr",
        "retirementRBV",
        "retirementRevenue",
        "replacementValue",
        "computationBase",
        "deprPercentage",
        "interests",
        "insuranceValue"
})
public class AssetPreview extends ServiceData {

    // Year is declared as xs:string, not as a number or date, so whatever text the service sends
    // is kept as it is, including leading zeros.
    @XmlElement(name = "Year")
    protected String year;
    // Optional decimal, like every amount in this class; each one is null whenever its element is
    // absent.
    @XmlElement(name = "NormalDepr")
    protected BigDecimal normalDepr;
    // Unlike the integer SpecialDepr in AssetDeprType, this one is a decimal.
    @XmlElement(name = "SpecialDepr")
    protected BigDecimal specialDepr;
    // Optional decimal; null when PartValueDepr is not sent.
    @XmlElement(name = "PartValueDepr")
    protected BigDecimal partValueDepr;
    // Optional decimal; null when RetirementPropDepr is not sent.
    @XmlElement(name = "RetirementPropDepr")
    protected BigDecimal retirementPropDepr;
    // Despite its name, DeprYear is a decimal, not a year number.
    @XmlElement(name = "DeprYear")
    protected BigDecimal deprYear;
    // Optional decimal; null when ResidualBookValue is not sent.
    @XmlElement(name = "ResidualBookValue")
    protected BigDecimal residualBookValue;
    // Optional decimal; null when DeprTotal is not sent.
    @XmlElement(name = "DeprTotal")
    protected BigDecimal deprTotal;
    // The element name keeps the upper-case "BYStart" spelling, which has to match the schema
    // exactly.
    @XmlElement(name = "DeprTotalBYStart")
    protected BigDecimal deprTotalBYStart;
    // Optional decimal; null when SpecialDeprTotal is not sent.
    @XmlElement(name = "SpecialDeprTotal")
    protected BigDecimal specialDeprTotal;
    // Optional decimal; null when PartValueDeprTotal is not sent.
    @XmlElement(name = "PartValueDeprTotal")
    protected BigDecimal partValueDeprTotal;
    // Optional decimal; null when SubsidyTotal is not sent.
    @XmlElement(name = "SubsidyTotal")
    protected BigDecimal subsidyTotal;
    // Optional decimal; null when AcquisitionCosts is not sent.
    @XmlElement(name = "AcquisitionCosts")
    protected BigDecimal acquisitionCosts;
    // Optional decimal; null when TotalAcquCosts is not sent.
    @XmlElement(name = "TotalAcquCosts")
    protected BigDecimal totalAcquCosts;
    // The Java field is rbvbyBegin, but the element is "RBVBYBegin", and propOrder must list the
    // field name, not the element name.
    @XmlElement(name = "RBVBYBegin")
    protected BigDecimal rbvbyBegin;
    // The only integer field in this class; it is boxed so that an absent element gives null.
    @XmlElement(name = "ResidualUsefulLife")
    protected Integer residualUsefulLife;
    // Optional decimal; null when Receipt is not sent.
    @XmlElement(name = "Receipt")
    protected BigDecimal receipt;
    // Optional decimal; null when Appreciation is not sent.
    @XmlElement(name = "Appreciation")
    protected BigDecimal appreciation;
    // Optional decimal; null when TransferReceipt is not sent.
    @XmlElement(name = "TransferReceipt")
    protected BigDecimal transferReceipt;
    // Optional decimal; null when TransferRetirement is not sent.
    @XmlElement(name = "TransferRetirement")
    protected BigDecimal transferRetirement;
    // Optional decimal; null when ManualDepr is not sent.
    @XmlElement(name = "ManualDepr")
    protected BigDecimal manualDepr;
    // Optional decimal; null when ManualSpecialDepr is not sent.
    @XmlElement(name = "ManualSpecialDepr")
    protected BigDecimal manualSpecialDepr;
    // Optional decimal; null when Usage is not sent.
    @XmlElement(name = "Usage")
    protected BigDecimal usage;
    // Optional decimal; null when Subsidy is not sent.
    @XmlElement(name = "Subsidy")
    protected BigDecimal subsidy;
    // Optional decimal; null when Retirement is not sent.
    @XmlElement(name = "Retirement")
    protected BigDecimal retirement;
    // Optional decimal; null when RetirementCumDepr is not sent.
    @XmlElement(name = "RetirementCumDepr")
    protected BigDecimal retirementCumDepr;
    // Optional decimal; null when RetirementRBV is not sent.
    @XmlElement(name = "RetirementRBV")
    protected BigDecimal retirementRBV;
    // Optional decimal; null when RetirementRevenue is not sent.
    @XmlElement(name = "RetirementRevenue")
    protected BigDecimal retirementRevenue;
    // Optional decimal; null when ReplacementValue is not sent.
    @XmlElement(name = "ReplacementValue")
    protected BigDecimal replacementValue;
    // Optional decimal; null when ComputationBase is not sent.
    @XmlElement(name = "ComputationBase")
    protected BigDecimal computationBase;
    // Optional decimal; null when DeprPercentage is not sent.
    @XmlElement(name = "DeprPercentage")
    protected BigDecimal deprPercentage;
    // Optional decimal; null when Interests is not sent.
    @XmlElement(name = "Interests")
    protected BigDecimal interests;
    // Last element in propOrder, so it is written after every other element.
    @XmlElement(name = "InsuranceValue")
    protected BigDecimal insuranceValue;

    /**
     * Ruft den Wert der year-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     */
    public String getYear() {
        return year;
    }

    /**
     * Legt den Wert der year-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     */
    public void setYear(String value) {
        this.year = value;
    }

    /**
     * Ruft den Wert der normalDepr-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getNormalDepr() {
        return normalDepr;
    }

    /**
     * Legt den Wert der normalDepr-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setNormalDepr(BigDecimal value) {
        this.normalDepr = value;
    }

    /**
     * Ruft den Wert der specialDepr-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getSpecialDepr() {
        return specialDepr;
    }

    /**
     * Legt den Wert der specialDepr-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setSpecialDepr(BigDecimal value) {
        this.specialDepr = value;
    }

    /**
     * Ruft den Wert der partValueDepr-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getPartValueDepr() {
        return partValueDepr;
    }

    /**
     * Legt den Wert der partValueDepr-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setPartValueDepr(BigDecimal value) {
        this.partValueDepr = value;
    }

    /**
     * Ruft den Wert der retirementPropDepr-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getRetirementPropDepr() {
        return retirementPropDepr;
    }

    /**
     * Legt den Wert der retirementPropDepr-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setRetirementPropDepr(BigDecimal value) {
        this.retirementPropDepr = value;
    }

    /**
     * Ruft den Wert der deprYear-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getDeprYear() {
        return deprYear;
    }

    /**
     * Legt den Wert der deprYear-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setDeprYear(BigDecimal value) {
        this.deprYear = value;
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
     * Ruft den Wert der deprTotalBYStart-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getDeprTotalBYStart() {
        return deprTotalBYStart;
    }

    /**
     * Legt den Wert der deprTotalBYStart-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setDeprTotalBYStart(BigDecimal value) {
        this.deprTotalBYStart = value;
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
     * Ruft den Wert der acquisitionCosts-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getAcquisitionCosts() {
        return acquisitionCosts;
    }

    /**
     * Legt den Wert der acquisitionCosts-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setAcquisitionCosts(BigDecimal value) {
        this.acquisitionCosts = value;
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
     * Ruft den Wert der rbvbyBegin-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getRBVBYBegin() {
        // The accessor names follow the element spelling RBVBYBegin, not the field name
        // rbvbyBegin.
        return rbvbyBegin;
    }

    /**
     * Legt den Wert der rbvbyBegin-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setRBVBYBegin(BigDecimal value) {
        this.rbvbyBegin = value;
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
     * Ruft den Wert der receipt-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getReceipt() {
        return receipt;
    }

    /**
     * Legt den Wert der receipt-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setReceipt(BigDecimal value) {
        this.receipt = value;
    }

    /**
     * Ruft den Wert der appreciation-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getAppreciation() {
        return appreciation;
    }

    /**
     * Legt den Wert der appreciation-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setAppreciation(BigDecimal value) {
        this.appreciation = value;
    }

    /**
     * Ruft den Wert der transferReceipt-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getTransferReceipt() {
        return transferReceipt;
    }

    /**
     * Legt den Wert der transferReceipt-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setTransferReceipt(BigDecimal value) {
        this.transferReceipt = value;
    }

    /**
     * Ruft den Wert der transferRetirement-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getTransferRetirement() {
        return transferRetirement;
    }

    /**
     * Legt den Wert der transferRetirement-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setTransferRetirement(BigDecimal value) {
        this.transferRetirement = value;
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
     * Ruft den Wert der manualSpecialDepr-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getManualSpecialDepr() {
        return manualSpecialDepr;
    }

    /**
     * Legt den Wert der manualSpecialDepr-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setManualSpecialDepr(BigDecimal value) {
        this.manualSpecialDepr = value;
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
     * Ruft den Wert der subsidy-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getSubsidy() {
        return subsidy;
    }

    /**
     * Legt den Wert der subsidy-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setSubsidy(BigDecimal value) {
        this.subsidy = value;
    }

    /**
     * Ruft den Wert der retirement-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getRetirement() {
        return retirement;
    }

    /**
     * Legt den Wert der retirement-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setRetirement(BigDecimal value) {
        this.retirement = value;
    }

    /**
     * Ruft den Wert der retirementCumDepr-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getRetirementCumDepr() {
        return retirementCumDepr;
    }

    /**
     * Legt den Wert der retirementCumDepr-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setRetirementCumDepr(BigDecimal value) {
        this.retirementCumDepr = value;
    }

    /**
     * Ruft den Wert der retirementRBV-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getRetirementRBV() {
        return retirementRBV;
    }

    /**
     * Legt den Wert der retirementRBV-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setRetirementRBV(BigDecimal value) {
        this.retirementRBV = value;
    }

    /**
     * Ruft den Wert der retirementRevenue-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getRetirementRevenue() {
        return retirementRevenue;
    }

    /**
     * Legt den Wert der retirementRevenue-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setRetirementRevenue(BigDecimal value) {
        this.retirementRevenue = value;
    }

    /**
     * Ruft den Wert der replacementValue-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getReplacementValue() {
        return replacementValue;
    }

    /**
     * Legt den Wert der replacementValue-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setReplacementValue(BigDecimal value) {
        this.replacementValue = value;
    }

    /**
     * Ruft den Wert der computationBase-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getComputationBase() {
        return computationBase;
    }

    /**
     * Legt den Wert der computationBase-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setComputationBase(BigDecimal value) {
        this.computationBase = value;
    }

    /**
     * Ruft den Wert der deprPercentage-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getDeprPercentage() {
        return deprPercentage;
    }

    /**
     * Legt den Wert der deprPercentage-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setDeprPercentage(BigDecimal value) {
        this.deprPercentage = value;
    }

    /**
     * Ruft den Wert der interests-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getInterests() {
        return interests;
    }

    /**
     * Legt den Wert der interests-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setInterests(BigDecimal value) {
        this.interests = value;
    }

    /**
     * Ruft den Wert der insuranceValue-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     */
    public BigDecimal getInsuranceValue() {
        return insuranceValue;
    }

    /**
     * Legt den Wert der insuranceValue-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     */
    public void setInsuranceValue(BigDecimal value) {
        this.insuranceValue = value;
    }

}
