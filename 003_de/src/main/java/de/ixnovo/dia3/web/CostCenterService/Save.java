package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Anonymous type for the Save root; elements are Session, Data, Flags, FieldsToSave in that order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"session", "data", "flags", "fieldsToSave"})
@XmlRootElement(name = "Save")
public class Save {

    @XmlElement(name = "Session")
    protected String session;
    @XmlElement(name = "Data")
    protected CostCenter data;
    // Primitive int, so it always goes out, with 0 when nothing is set.
    @XmlElement(name = "Flags")
    protected int flags;
    // Names the fields to save from Data; null leaves the element out.
    @XmlElement(name = "FieldsToSave")
    protected CostCenterUsedFields fieldsToSave;

    /**
     * Ruft den Wert der session-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getSession() {
        return session;
    }

    /**
     * Legt den Wert der session-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSession(String value) {
        this.session = value;
    }

    /**
     * Ruft den Wert der data-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link CostCenter }
     */
    public CostCenter getData() {
        return data;
    }

    /**
     * Legt den Wert der data-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link CostCenter }
     */
    public void setData(CostCenter value) {
        this.data = value;
    }

    /**
     * Ruft den Wert der flags-Eigenschaft ab.
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Legt den Wert der flags-Eigenschaft fest.
     */
    public void setFlags(int value) {
        this.flags = value;
    }

    /**
     * Ruft den Wert der fieldsToSave-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link CostCenterUsedFields }
     */
    public CostCenterUsedFields getFieldsToSave() {
        return fieldsToSave;
    }

    /**
     * Legt den Wert der fieldsToSave-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link CostCenterUsedFields }
     */
    public void setFieldsToSave(CostCenterUsedFields value) {
        this.fieldsToSave = value;
    }
}
