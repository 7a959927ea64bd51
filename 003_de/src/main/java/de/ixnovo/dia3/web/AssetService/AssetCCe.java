package de.ixnovo.dia3.web.AssetService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

/**
 * A cost-center assignment for an asset; Asset carries these inside costCenterTab. Fields are
 * bound directly, and propOrder must list each one by its field name, otherwise the JAXB context
 * cannot be built. The listed order is the order in which the elements are written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AssetCCe", propOrder = {
        "costCenter",
        "costObject",
        "dimension3",
        "dimension4",
        "dimension5",
        "dimension6",
        "dimension7",
        "dimension8",
        "proportion",
        "normalDepr",
        "specialDepr",
        "partValueDepr",
        "fromPeriod"
})
public class AssetCCe extends ServiceData {

    // The wire name starts with a capital letter and differs from the field name; renaming the
    // field does not change the XML.
    @XmlElement(name = "CostCenter")
    protected String costCenter;
    @XmlElement(name = "CostObject")
    protected String costObject;
    // Dimension3 to Dimension8 continue the numbering after costCenter and costObject. All of them
    // are Strings and may be null on their own.
    @XmlElement(name = "Dimension3")
    protected String dimension3;
    @XmlElement(name = "Dimension4")
    protected String dimension4;
    @XmlElement(name = "Dimension5")
    protected String dimension5;
    @XmlElement(name = "Dimension6")
    protected String dimension6;
    @XmlElement(name = "Dimension7")
    protected String dimension7;
    @XmlElement(name = "Dimension8")
    protected String dimension8;
    // An Integer, while the depreciation amounts below are BigDecimal, so fractional shares cannot
    // be expressed. Nothing in this class checks the range or that shares across entries add up.
    @XmlElement(name = "Proportion")
    protected Integer proportion;
    // The BigDecimal keeps the scale it was received with; equals distinguishes 2.0 from 2.00.
    @XmlElement(name = "NormalDepr")
    protected BigDecimal normalDepr;
    @XmlElement(name = "SpecialDepr")
    protected BigDecimal specialDepr;
    @XmlElement(name = "PartValueDepr")
    protected BigDecimal partValueDepr;
    // A String period compared lexically and null when absent. It is independent of the fromPeriod
    // of the containing Asset.
    @XmlElement(name = "FromPeriod")
    protected String fromPeriod;

    /**
     * Ruft den Wert der costCenter-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     */
    public String getCostCenter() {
        // Returns null when the element was absent; no empty-string default is applied.
        return costCenter;
    }

    /**
     * Legt den Wert der costCenter-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     */
    public void setCostCenter(String value) {
        this.costCenter = value;
    }

    /**
     * Ruft den Wert der costObject-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     */
    public String getCostObject() {
        return costObject;
    }

    /**
     * Legt den Wert der costObject-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     */
    public void setCostObject(String value) {
        this.costObject = value;
    }

    /**
     * Ruft den Wert der dimension3-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     */
    public String getDimension3() {
        return dimension3;
    }

    /**
     * Legt den Wert der dimension3-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     */
    public void setDimension3(String value) {
        this.dimension3 = value;
    }

    /**
     * Ruft den Wert der dimension4-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     */
    public String getDimension4() {
        return dimension4;
    }

    /**
     * Legt den Wert der dimension4-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     */
    public void setDimension4(String value) {
        this.dimension4 = value;
    }

    /**
     * Ruft den Wert der dimension5-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     */
    public String getDimension5() {
        return dimension5;
    }

    /**
     * Legt den Wert der dimension5-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     */
    public void setDimension5(String value) {
        this.dimension5 = value;
    }

    /**
     * Ruft den Wert der dimension6-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     */
    public String getDimension6() {
        return dimension6;
    }

    /**
     * Legt den Wert der dimension6-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     */
    public void setDimension6(String value) {
        this.dimension6 = value;
    }

    /**
     * Ruft den Wert der dimension7-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     */
    public String getDimension7() {
        return dimension7;
    }

    /**
     * Legt den Wert der dimension7-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     */
    public void setDimension7(String value) {
        this.dimension7 = value;
    }

    /**
     * Ruft den Wert der dimension8-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     */
    public String getDimension8() {
        return dimension8;
    }

    /**
     * Legt den Wert der dimension8-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     */
    public void setDimension8(String value) {
        this.dimension8 = value;
    }

    /**
     * Ruft den Wert der proportion-Eigenschaft ab.
     *
     * @return possible object is {@link Integer }
     */
    public Integer getProportion() {
        // Unboxing the result to int throws NullPointerException when proportion was not sent.
        return proportion;
    }

    /**
     * Legt den Wert der proportion-Eigenschaft fest.
     *
     * @param value allowed object is {@link Integer }
     */
    public void setProportion(Integer value) {
        this.proportion = value;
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
     * Ruft den Wert der fromPeriod-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     */
    public String getFromPeriod() {
        return fromPeriod;
    }

    /**
     * Legt den Wert der fromPeriod-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     */
    public void setFromPeriod(String value) {
        this.fromPeriod = value;
    }
}
