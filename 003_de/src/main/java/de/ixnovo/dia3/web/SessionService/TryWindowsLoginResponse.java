package de.ixnovo.dia3.web.SessionService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für anonymous complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content genauer an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="TryWindowsLoginResult" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="aSessionKey" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="aMessages" type="{http://diamant-software/webservices/}ArrayOfMessage" minOccurs="0"/>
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
    "tryWindowsLoginResult",
    "aSessionKey",
    "aMessages"
})
@XmlRootElement(name = "TryWindowsLoginResponse")
public class TryWindowsLoginResponse {

    // The element is required, with no minOccurs 0, and it is a primitive boolean. A response that
    // lacks it unmarshals as false.
    @XmlElement(name = "TryWindowsLoginResult")
    protected boolean tryWindowsLoginResult;
    // Name matching: with no XmlElement, the field name is the element name, so it must stay
    // aSessionKey.
    protected String aSessionKey;
    // Null when the response carried no aMessages element.
    protected ArrayOfMessage aMessages;

    /**
     * Ruft den Wert der tryWindowsLoginResult-Eigenschaft ab.
     * 
     */
    public boolean isTryWindowsLoginResult() {
        // Returns false both on a false result and when the element was missing, because the field
        // is a primitive.
        return tryWindowsLoginResult;
    }

    /**
     * Legt den Wert der tryWindowsLoginResult-Eigenschaft fest.
     * 
     */
    public void setTryWindowsLoginResult(boolean value) {
        this.tryWindowsLoginResult = value;
    }

    /**
     * Ruft den Wert der aSessionKey-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getASessionKey() {
        return aSessionKey;
    }

    /**
     * Legt den Wert der aSessionKey-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setASessionKey(String value) {
        this.aSessionKey = value;
    }

    /**
     * Ruft den Wert der aMessages-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfMessage }
     *     
     */
    public ArrayOfMessage getAMessages() {
        return aMessages;
    }

    /**
     * Legt den Wert der aMessages-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfMessage }
     *     
     */
    public void setAMessages(ArrayOfMessage value) {
        this.aMessages = value;
    }

}
