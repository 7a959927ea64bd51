package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Field access means the getters and setters are bypassed during binding.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"session", "key", "flags", "fieldsToLoad"})
@XmlRootElement(name = "Load")
public class Load {

    @XmlElement(name = "Session")
    protected String session;
    @XmlElement(name = "Key")
    protected String key;
    // Primitive int, so an unset value is sent as 0 instead of being omitted.
    @XmlElement(name = "Flags")
    protected int flags;
    // Says which fields the service should return; a null value leaves the element out.
    @XmlElement(name = "FieldsToLoad")
    protected CostCenterUsedFields fieldsToLoad;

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
     * Ruft den Wert der key-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getKey() {
        return key;
    }

    /**
     * Legt den Wert der key-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setKey(String value) {
        this.key = value;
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
     * Ruft den Wert der fieldsToLoad-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link CostCenterUsedFields }
     */
    public CostCenterUsedFields getFieldsToLoad() {
        return fieldsToLoad;
    }

    /**
     * Legt den Wert der fieldsToLoad-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link CostCenterUsedFields }
     */
    public void setFieldsToLoad(CostCenterUsedFields value) {
        this.fieldsToLoad = value;
    }
}
