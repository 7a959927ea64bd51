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
 *         &lt;element name="CreateGuiSessionIdResult" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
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
    "createGuiSessionIdResult",
    "key",
    "messages"
})
@XmlRootElement(name = "CreateGuiSessionIdResponse")
public class CreateGuiSessionIdResponse {

    // Required boolean, so it reads as false when absent.
    @XmlElement(name = "CreateGuiSessionIdResult")
    protected boolean createGuiSessionIdResult;
    // Key is only meaningful to callers when the result flag is true; it can still be null.
    protected String key;
    // Null when the response carried no messages.
    protected ArrayOfMessage messages;

    /**
     * Ruft den Wert der createGuiSessionIdResult-Eigenschaft ab.
     * 
     */
    public boolean isCreateGuiSessionIdResult() {
        return createGuiSessionIdResult;
    }

    /**
     * Legt den Wert der createGuiSessionIdResult-Eigenschaft fest.
     * 
     */
    public void setCreateGuiSessionIdResult(boolean value) {
        this.createGuiSessionIdResult = value;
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
        // May be null even though the call returned.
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
