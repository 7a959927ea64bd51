package de.ixnovo.dia3.web.SessionService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für anonymous complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="data" type="{http://diamant-software/webservices/}Session" minOccurs="0"/>
 *         &lt;element name="flags" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="fields_to_save" type="{http://diamant-software/webservices/}SessionUsedFields" minOccurs="0"/>
 *         &lt;element name="aTransferAppSettings" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "data",
    "flags",
    "fieldsToSave",
    "aTransferAppSettings"
})
@XmlRootElement(name = "CreateGuiSessionId")
public class CreateGuiSessionId {

    // Element names come from the field names data and flags; renaming either field changes the
    // XML.
    protected Session data;
    // Required in the schema, so it is always sent, as 0 when not set.
    protected int flags;
    // The underscore name cannot be a Java field name by convention, so it is mapped explicitly.
    @XmlElement(name = "fields_to_save")
    protected SessionUsedFields fieldsToSave;
    // Serialised as base64Binary; null omits the element, while an empty array sends an empty
    // element.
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
        // Returns the stored array itself, so changes to it alter this request.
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
