package de.ixnovo.dia3.web.SessionService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Same layout as Save with a ClientType element placed between fields_to_save and
 * aTransferAppSettings, in the order given by propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "data",
    "flags",
    "fieldsToSave",
    "clientType",
    "aTransferAppSettings"
})
@XmlRootElement(name = "SaveBySpecificClient")
public class SaveBySpecificClient {

    protected Session data;
    // As a primitive, flags goes out as 0 unless set.
    protected int flags;
    @XmlElement(name = "fields_to_save")
    protected SessionUsedFields fieldsToSave;
    // The element name is capitalised as ClientType, unlike its neighbours, so it must match that
    // spelling exactly.
    @XmlElement(name = "ClientType")
    protected String clientType;
    // Serialised as base64; when null, the element is omitted.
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
     * Ruft den Wert der clientType-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getClientType() {
        return clientType;
    }

    /**
     * Legt den Wert der clientType-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setClientType(String value) {
        this.clientType = value;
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
