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
 *         &lt;element name="SaveResult" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="key" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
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
        "saveResult",
        "key",
        "messages"
})
@XmlRootElement(name = "SaveResponse")
public class SaveResponse {

    // JAXB maps this field to the element "SaveResult" with a capital S, while the other fields
    // keep their Java names as element names. Renaming the field without keeping this annotation
    // changes the XML on the wire.
    @XmlElement(name = "SaveResult")
    protected boolean saveResult;
    // Optional in the schema (minOccurs="0"). It stays null when the element is absent from the
    // response.
    protected String key;
    // Optional like key. It is null rather than an empty wrapper when the response carries no
    // messages element.
    protected ArrayOfMessage messages;

    /**
     * Ruft den Wert der saveResult-Eigenschaft ab.
     * 
     */
    public boolean isSaveResult() {
        // A primitive boolean, so an absent or unread SaveResult reads as false. It cannot be told
        // apart from a reported failure.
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
