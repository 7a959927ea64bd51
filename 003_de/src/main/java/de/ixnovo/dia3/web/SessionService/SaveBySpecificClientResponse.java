package de.ixnovo.dia3.web.SessionService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Response wrapper whose elements must arrive in the order SaveBySpecificClientResult, key,
 * messages.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "saveBySpecificClientResult",
    "key",
    "messages"
})
@XmlRootElement(name = "SaveBySpecificClientResponse")
public class SaveBySpecificClientResponse {

    // As a primitive, a missing result element reads as false, the same as an explicit failure.
    @XmlElement(name = "SaveBySpecificClientResult")
    protected boolean saveBySpecificClientResult;
    protected String key;
    // Null when the response carries no messages element.
    protected ArrayOfMessage messages;

    /**
     * Ruft den Wert der saveBySpecificClientResult-Eigenschaft ab.
     * 
     */
    public boolean isSaveBySpecificClientResult() {
        return saveBySpecificClientResult;
    }

    /**
     * Legt den Wert der saveBySpecificClientResult-Eigenschaft fest.
     * 
     */
    public void setSaveBySpecificClientResult(boolean value) {
        this.saveBySpecificClientResult = value;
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
