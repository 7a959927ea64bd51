package de.ixnovo.dia3.web.SessionService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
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
 *         &lt;element name="aKey" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="aLoginBy" type="{http://www.w3.org/2001/XMLSchema}int"/>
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
    "aKey",
    "aLoginBy"
})
@XmlRootElement(name = "CloneSession")
public class CloneSession {

    // No @XmlElement here, so the element name comes from the field name, aKey, and a rename
    // changes the XML.
    protected String aKey;
    // Primitive int because the element is required; an unset value is sent as 0.
    protected int aLoginBy;

    /**
     * Ruft den Wert der aKey-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAKey() {
        return aKey;
    }

    /**
     * Legt den Wert der aKey-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAKey(String value) {
        this.aKey = value;
    }

    /**
     * Ruft den Wert der aLoginBy-Eigenschaft ab.
     * 
     */
    public int getALoginBy() {
        // Returns 0 when never set.
        return aLoginBy;
    }

    /**
     * Legt den Wert der aLoginBy-Eigenschaft fest.
     * 
     */
    public void setALoginBy(int value) {
        this.aLoginBy = value;
    }

}
