package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Named schema type; its own elements follow those inherited from ServiceData.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RefSize", propOrder = {"costCenter", "usage", "measureUnit", "measureUnitText"})
public class RefSize
        extends ServiceData {

    // Holds the cost center as a string and not as a nested CostCenter object.
    @XmlElement(name = "CostCenter")
    protected String costCenter;
    @XmlElement(name = "Usage")
    protected String usage;
    @XmlElement(name = "MeasureUnit")
    protected String measureUnit;
    // Display text for the unit code above; both are nullable and optional.
    @XmlElement(name = "MeasureUnit_Text")
    protected String measureUnitText;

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
     * Ruft den Wert der usage-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getUsage() {
        return usage;
    }

    /**
     * Legt den Wert der usage-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUsage(String value) {
        this.usage = value;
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
     * Ruft den Wert der measureUnitText-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getMeasureUnitText() {
        return measureUnitText;
    }

    /**
     * Legt den Wert der measureUnitText-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMeasureUnitText(String value) {
        this.measureUnitText = value;
    }
}
