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
 *         &lt;element name="LoadResult" type="{http://diamant-software/webservices/}Session" minOccurs="0"/>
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
    "loadResult",
    "messages"
})
@XmlRootElement(name = "LoadResponse")
public class LoadResponse {

    // Null when nothing was loaded or the element was absent; check before use.
    @XmlElement(name = "LoadResult")
    protected Session loadResult;
    // Null when no messages element was returned.
    protected ArrayOfMessage messages;

    /**
     * Ruft den Wert der loadResult-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Session }
     *     
     */
    public Session getLoadResult() {
        return loadResult;
    }

    /**
     * Legt den Wert der loadResult-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Session }
     *     
     */
    public void setLoadResult(Session value) {
        this.loadResult = value;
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
