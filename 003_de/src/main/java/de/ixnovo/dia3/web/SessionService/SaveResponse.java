package de.ixnovo.dia3.web.SessionService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Response wrapper for Save, with elements in the order SaveResult, key, messages.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "saveResult",
    "key",
    "messages"
})
@XmlRootElement(name = "SaveResponse")
public class SaveResponse {

    // Primitive boolean: an absent SaveResult element unmarshals to false, so absence cannot be
    // told apart from failure.
    @XmlElement(name = "SaveResult")
    protected boolean saveResult;
    // Unlike SaveResult, this element name stays lowercase as key.
    protected String key;
    protected ArrayOfMessage messages;

    /**
     * Ruft den Wert der saveResult-Eigenschaft ab.
     * 
     */
    public boolean isSaveResult() {
        return saveResult;
    }

    /**
     * Legt den Wert der saveResult-Eigenschaft fest.
     * 
     */
    public void setSaveResult(boolean value) {
        this.saveResult = value;
    }

    /**
     * Ruft den Wert der key-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKey() {
        return key;
    }

    /**
     * Legt den Wert der key-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKey(String value) {
        this.key = value;
    }

    /**
     * Ruft den Wert der messages-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfMessage }
     *     
     */
    public ArrayOfMessage getMessages() {
        return messages;
    }

    /**
     * Legt den Wert der messages-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfMessage }
     *     
     */
    public void setMessages(ArrayOfMessage value) {
        this.messages = value;
    }
}
