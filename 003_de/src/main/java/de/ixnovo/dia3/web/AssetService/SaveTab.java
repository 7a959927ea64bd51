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
 *         &lt;element name="session" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="dataTab" type="{http://diamant-software/webservices/}ArrayOfAsset" minOccurs="0"/>
 *         &lt;element name="flags" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="fields_to_save" type="{http://diamant-software/webservices/}AssetUsedFields" minOccurs="0"/>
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
        "session",
        "dataTab",
        "flags",
        "fieldsToSave"
})
@XmlRootElement(name = "SaveTab")
public class SaveTab {

    // Field order here does not matter for the XML. The propOrder list on the class fixes the
    // element sequence, and every name in it must match a field name.
    protected String session;
    protected ArrayOfAsset dataTab;
    // A primitive int, so an unset value is sent as 0. The schema requires this element, and it is
    // always written.
    protected int flags;
    // The Java name fieldsToSave differs from the XML name fields_to_save. This annotation keeps
    // the underscore form, and propOrder refers to the Java name.
    @XmlElement(name = "fields_to_save")
    protected AssetUsedFields fieldsToSave;

    /**
     * Ruft den Wert der session-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSession() {
        return session;
    }

    /**
     * Legt den Wert der session-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSession(String value) {
        this.session = value;
    }

    /**
     * Ruft den Wert der dataTab-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfAsset }
     *     
     */
    public ArrayOfAsset getDataTab() {
        // Returns the held wrapper itself. Changes made to its list show up in the next marshalled
        // request.
        return dataTab;
    }

    /**
     * Legt den Wert der dataTab-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfAsset }
     *     
     */
    public void setDataTab(ArrayOfAsset value) {
        this.dataTab = value;
    }

    /**
     * Ruft den Wert der flags-Eigenschaft ab.
     * 
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Legt den Wert der flags-Eigenschaft fest.
     * 
     */
    public void setFlags(int value) {
        this.flags = value;
    }

    /**
     * Ruft den Wert der fieldsToSave-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link AssetUsedFields }
     *     
     */
    public AssetUsedFields getFieldsToSave() {
        return fieldsToSave;
    }

    /**
     * Legt den Wert der fieldsToSave-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link AssetUsedFields }
     *     
     */
    public void setFieldsToSave(AssetUsedFields value) {
        this.fieldsToSave = value;
    }

}
