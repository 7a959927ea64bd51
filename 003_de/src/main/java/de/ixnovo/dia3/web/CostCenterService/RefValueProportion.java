package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

/**
 * Named schema type extending ServiceData; propOrder covers only the fields declared here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RefValueProportion", propOrder = {"costCenter", "measureUnit", "costElement", "keyRefValue", "proportion"})
public class RefValueProportion extends ServiceData {

    @XmlElement(name = "CostCenter")
    protected String costCenter;
    @XmlElement(name = "MeasureUnit")
    protected String measureUnit;
    @XmlElement(name = "CostElement")
    protected String costElement;
    // Boxed Integer so a missing element stays null; unboxing it without a check throws.
    @XmlElement(name = "KeyRefValue")
    protected Integer keyRefValue;
    // BigDecimal keeps the exact decimal given in XML, for example 0.25 stays 0.25 without binary
    // rounding.
    @XmlElement(name = "Proportion")
    protected BigDecimal proportion;

    /**
     * Ruft den Wert der costCenter-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getCostCenter() {
        return costCenter;
    }

    /**
     * Legt den Wert der costCenter-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCostCenter(String value) {
        this.costCenter = value;
    }

    /**
     * Ruft den Wert der measureUnit-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getMeasureUnit() {
        return measureUnit;
    }

    /**
     * Legt den Wert der measureUnit-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMeasureUnit(String value) {
        this.measureUnit = value;
    }

    /**
     * Ruft den Wert der costElement-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getCostElement() {
        return costElement;
    }

    /**
     * Legt den Wert der costElement-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCostElement(String value) {
        this.costElement = value;
    }

    /**
     * Ruft den Wert der keyRefValue-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link Integer }
     */
    public Integer getKeyRefValue() {
        return keyRefValue;
    }

    /**
     * Legt den Wert der keyRefValue-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setKeyRefValue(Integer value) {
        this.keyRefValue = value;
    }

    /**
     * Ruft den Wert der proportion-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link BigDecimal }
     */
    public BigDecimal getProportion() {
        return proportion;
    }

    /**
     * Legt den Wert der proportion-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setProportion(BigDecimal value) {
        this.proportion = value;
    }
}
