package de.ixnovo.dia3.web.AssetService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für SearchParameters complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SearchParameters">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="SearchFields" type="{http://diamant-software/webservices/}ServiceDataUsedFields" minOccurs="0"/>
 *         &lt;element name="Sorting" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="MaxLines" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="KeyGreaterThan" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SearchParameters", propOrder = {
    "searchFields",
    "sorting",
    "maxLines",
    "keyGreaterThan"
})
public class SearchParameters {

    // All four element names are capitalised in XML. The annotations carry those names while the
    // fields stay camelCase, and propOrder uses the field names.
    @XmlElement(name = "SearchFields")
    protected ServiceDataUsedFields searchFields;
    @XmlElement(name = "Sorting")
    protected String sorting;
    // This is a boxed Integer, so null means the MaxLines element is omitted from the request. A
    // primitive int would always send a value, even 0.
    @XmlElement(name = "MaxLines")
    protected Integer maxLines;
    // Optional. Left null, no KeyGreaterThan element is written at all.
    @XmlElement(name = "KeyGreaterThan")
    protected String keyGreaterThan;

    /**
     * Ruft den Wert der searchFields-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ServiceDataUsedFields }
     *     
     */
    public ServiceDataUsedFields getSearchFields() {
        return searchFields;
    }

    /**
     * Legt den Wert der searchFields-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ServiceDataUsedFields }
     *     
     */
    public void setSearchFields(ServiceDataUsedFields value) {
        this.searchFields = value;
    }

    /**
     * Ruft den Wert der sorting-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSorting() {
        return sorting;
    }

    /**
     * Legt den Wert der sorting-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSorting(String value) {
        this.sorting = value;
    }

    /**
     * Ruft den Wert der maxLines-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMaxLines() {
        // May return null when MaxLines was never set or not present in the XML. Unboxing it
        // directly would throw.
        return maxLines;
    }

    /**
     * Legt den Wert der maxLines-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMaxLines(Integer value) {
        this.maxLines = value;
    }

    /**
     * Ruft den Wert der keyGreaterThan-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKeyGreaterThan() {
        return keyGreaterThan;
    }

    /**
     * Legt den Wert der keyGreaterThan-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKeyGreaterThan(String value) {
        this.keyGreaterThan = value;
    }

}
