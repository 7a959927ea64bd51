package de.ixnovo.dia3.web.AssetService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="SaveTabResult" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="keyTab" type="{http://diamant-software/webservices/}ArrayOfString" minOccurs="0"/>
 *         &lt;element name="messages" type="{http://diamant-software/webservices/}ArrayOfMessage" minOccurs="0"/>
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
        "saveTabResult",
        "keyTab",
        "messages"
})
@XmlRootElement(name = "SaveTabResponse")
public class SaveTabResponse {

    // Bound to the element "SaveTabResult". The primitive boolean defaults to false when the
    // element is missing.
    @XmlElement(name = "SaveTabResult")
    protected boolean saveTabResult;
    // This is a null wrapper when the server omits keyTab, so callers must null-check it before
    // reading its list.
    protected ArrayOfString keyTab;
    // Optional, like keyTab. It stays null when no messages element arrives.
    protected ArrayOfMessage messages;

    /**
     * Ruft den Wert der saveTabResult-Eigenschaft ab.
     * 
     */
    public boolean isSaveTabResult() {
        return saveTabResult;
    }

    /**
     * Legt den Wert der saveTabResult-Eigenschaft fest.
     * 
     */
    public void setSaveTabResult(boolean value) {
        this.saveTabResult = value;
    }

    /**
     * Ruft den Wert der keyTab-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfString }
     *     
     */
    public ArrayOfString getKeyTab() {
        return keyTab;
    }

    /**
     * Legt den Wert der keyTab-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfString }
     *     
     */
    public void setKeyTab(ArrayOfString value) {
        this.keyTab = value;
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
