package de.ixnovo.dia3.web.AssetService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für ServiceData complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ServiceData">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Key" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="AddedFieldTab" type="{http://diamant-software/webservices/}ArrayOfAddedField" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ServiceData", propOrder = {
    "key",
    "addedFieldTab"
})
@XmlSeeAlso({
    // The listed subclasses are registered with the JAXB context through this base class. A new
    // subtype that is not listed here or reached otherwise cannot be bound when it appears as a
    // ServiceData value.
    Asset.class,
    Movement.class,
    AssetPreview.class,
    AssetCCe.class,
    AssetDeprType.class,
    InvestTaxCredit.class,
    MovementDeprType.class
})
public abstract class ServiceData {

    // Key and AddedFieldTab are inherited by every listed subclass and come before the subclass's
    // own elements in the XML.
    @XmlElement(name = "Key")
    protected String key;
    @XmlElement(name = "AddedFieldTab")
    protected ArrayOfAddedField addedFieldTab;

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
     * Ruft den Wert der addedFieldTab-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfAddedField }
     *     
     */
    public ArrayOfAddedField getAddedFieldTab() {
        // May be null. Absent and empty are distinct states for this element.
        return addedFieldTab;
    }

    /**
     * Legt den Wert der addedFieldTab-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfAddedField }
     *     
     */
    public void setAddedFieldTab(ArrayOfAddedField value) {
        this.addedFieldTab = value;
    }

}
