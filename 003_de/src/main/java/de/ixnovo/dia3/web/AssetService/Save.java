package de.ixnovo.dia3.web.AssetService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "",
         propOrder = {"session", "data", "flags", "fieldsToSave"})
@XmlRootElement(name = "Save")
public class Save {

    // Written in propOrder: session, data, flags, fields_to_save.
    protected String          session;
    // The Asset being saved; null leaves the data element out of the request.
    protected Asset           data;
    // Primitive int, so 0 is always sent when not set.
    protected int             flags;
    // The underscore element name must match the schema; without it JAXB would use fieldsToSave.
    @XmlElement(name = "fields_to_save")
    protected AssetUsedFields fieldsToSave;

    /**
     * Gets the value of the session property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSession() {
        return session;
    }

    /**
     * Sets the value of the session property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSession(String value) {
        this.session = value;
    }

    /**
     * Gets the value of the data property.
     *
     * @return possible object is
     * {@link Asset }
     */
    public Asset getData() {
        // Returns the same Asset instance that was set, not a copy.
        return data;
    }

    /**
     * Sets the value of the data property.
     *
     * @param value allowed object is
     *              {@link Asset }
     */
    public void setData(Asset value) {
        this.data = value;
    }

    /**
     * Gets the value of the flags property.
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Sets the value of the flags property.
     */
    public void setFlags(int value) {
        this.flags = value;
    }

    /**
     * Gets the value of the fieldsToSave property.
     *
     * @return possible object is
     * {@link AssetUsedFields }
     */
    public AssetUsedFields getFieldsToSave() {
        return fieldsToSave;
    }

    /**
     * Sets the value of the fieldsToSave property.
     *
     * @param value allowed object is
     *              {@link AssetUsedFields }
     */
    public void setFieldsToSave(AssetUsedFields value) {
        this.fieldsToSave = value;
    }

}
