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
 *         &lt;element name="AllowOnlyWindowsUserLoginResult" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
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
    "allowOnlyWindowsUserLoginResult"
})
@XmlRootElement(name = "AllowOnlyWindowsUserLoginResponse")
public class AllowOnlyWindowsUserLoginResponse {

    // Primitive because the schema element is required; a missing element reads as false, not
    // null.
    @XmlElement(name = "AllowOnlyWindowsUserLoginResult")
    protected boolean allowOnlyWindowsUserLoginResult;

    /**
     * Ruft den Wert der allowOnlyWindowsUserLoginResult-Eigenschaft ab.
     * 
     */
    public boolean isAllowOnlyWindowsUserLoginResult() {
        // Returns false both for an explicit false and for a missing element.
        return allowOnlyWindowsUserLoginResult;
    }

    /**
     * Legt den Wert der allowOnlyWindowsUserLoginResult-Eigenschaft fest.
     * 
     */
    public void setAllowOnlyWindowsUserLoginResult(boolean value) {
        this.allowOnlyWindowsUserLoginResult = value;
    }

}
