package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Anonymous type for the SaveTab root; the batch counterpart of Save with a list of cost centers
 * in DataTab.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"session", "dataTab", "flags", "fieldsToSave"})
@XmlRootElement(name = "SaveTab")
public class SaveTab {

    @XmlElement(name = "Session")
    protected String session;
    @XmlElement(name = "DataTab")
    protected ArrayOfCostCenter dataTab;
    // Primitive int, so it is sent as 0 when never set.
    @XmlElement(name = "Flags")
    protected int flags;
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
     * Ruft den Wert der dataTab-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link ArrayOfCostCenter }
     */
    public ArrayOfCostCenter getDataTab() {
        return dataTab;
    }

    /**
     * Legt den Wert der dataTab-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link ArrayOfCostCenter }
     */
    public void setDataTab(ArrayOfCostCenter value) {
        this.dataTab = value;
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
