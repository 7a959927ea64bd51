package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für ServiceData complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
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
    // Listing the concrete subclasses lets the JAXB context know them, so an instance of any of
    // them can be marshalled where ServiceData is declared.
    CaQuantity.class,
    RefValueProportion.class,
    RefSize.class,
    BaseAssign.class,
    CaDimension.class,
    CostRate.class,
    CCeCObAssociatedSBU.class
})
public abstract class ServiceData {

    // Key and AddedFieldTab are written in this order, following propOrder; the schema sequence
    // requires that order.
    @XmlElement(name = "Key")
    protected String key;
    // Here AddedFieldTab is a structured list, while the same-named element in
    // ServiceDataUsedFields is a plain string.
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
        // May be null when the element was absent; callers must check before reading the list.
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
