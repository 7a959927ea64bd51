package de.ixnovo.dia3.web.SessionService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Request wrapper for the Save operation; field access means JAXB reads and writes the fields
 * directly, so the getters and setters play no part in the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "data",
    "flags",
    "fieldsToSave",
    "aTransferAppSettings"
})
@XmlRootElement(name = "Save")
public class Save {

    protected Session data;
    // Being a primitive int, flags is always written, as 0 when never set.
    protected int flags;
    // On the wire this appears as fields_to_save, not fieldsToSave, so renaming the field alone
    // leaves the XML unchanged.
    @XmlElement(name = "fields_to_save")
    protected SessionUsedFields fieldsToSave;
    // JAXB writes a byte array as base64 text; a null array leaves the element out.
    protected byte[] aTransferAppSettings;

    /**
     * Ruft den Wert der data-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Session }
     *     
     */
    public Session getData() {
        return data;
    }

    /**
     * Legt den Wert der data-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Session }
     *     
     */
    public void setData(Session value) {
        this.data = value;
    }

    /**
     * Ruft den Wert der flags-Eigenschaft ab.
     * 
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Legt den Wert der flags-Eigenschaft fest.
     * 
     */
    public void setFlags(int value) {
        this.flags = value;
    }

    /**
     * Ruft den Wert der fieldsToSave-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link SessionUsedFields }
     *     
     */
    public SessionUsedFields getFieldsToSave() {
        return fieldsToSave;
    }

    /**
     * Legt den Wert der fieldsToSave-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link SessionUsedFields }
     *     
     */
    public void setFieldsToSave(SessionUsedFields value) {
        this.fieldsToSave = value;
    }

    /**
     * Ruft den Wert der aTransferAppSettings-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getATransferAppSettings() {
        return aTransferAppSettings;
    }

    /**
     * Legt den Wert der aTransferAppSettings-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setATransferAppSettings(byte[] value) {
        this.aTransferAppSettings = value;
    }
}
