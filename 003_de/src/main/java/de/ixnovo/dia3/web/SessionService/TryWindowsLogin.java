package de.ixnovo.dia3.web.SessionService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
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
 *         &lt;element name="aDialogLanguage" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="aSystemInfEntry" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="aUserDescription" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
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
    "aDialogLanguage",
    "aSystemInfEntry",
    "aUserDescription",
    "aTransferAppSettings"
})
@XmlRootElement(name = "TryWindowsLogin")
public class TryWindowsLogin {

    // These fields have no XmlElement because their names already equal the schema element names.
    // Renaming a field would change the element name written on the wire.
    protected String aDialogLanguage;
    protected String aSystemInfEntry;
    protected String aUserDescription;
    // This byte array is sent as base64Binary, and a null value omits the element.
    protected byte[] aTransferAppSettings;

    /**
     * Ruft den Wert der aDialogLanguage-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getADialogLanguage() {
        return aDialogLanguage;
    }

    /**
     * Legt den Wert der aDialogLanguage-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setADialogLanguage(String value) {
        this.aDialogLanguage = value;
    }

    /**
     * Ruft den Wert der aSystemInfEntry-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getASystemInfEntry() {
        return aSystemInfEntry;
    }

    /**
     * Legt den Wert der aSystemInfEntry-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setASystemInfEntry(String value) {
        this.aSystemInfEntry = value;
    }

    /**
     * Ruft den Wert der aUserDescription-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAUserDescription() {
        return aUserDescription;
    }

    /**
     * Legt den Wert der aUserDescription-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAUserDescription(String value) {
        this.aUserDescription = value;
    }

    /**
     * Ruft den Wert der aTransferAppSettings-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getATransferAppSettings() {
        // The array itself is returned, not a copy, so changes made by the caller show up in this
        // object.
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
        // The cast has no effect, and the array is stored by reference without copying.
        this.aTransferAppSettings = ((byte[]) value);
    }

}
