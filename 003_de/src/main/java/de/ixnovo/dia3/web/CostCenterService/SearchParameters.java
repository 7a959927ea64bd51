package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für SearchParameters complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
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

    // Element names are capitalised to match the schema; the Java field names differ, so renaming
    // a field is safe but changing the name attribute breaks the wire format.
    @XmlElement(name = "SearchFields")
    protected ServiceDataUsedFields searchFields;
    @XmlElement(name = "Sorting")
    protected String sorting;
    // Boxed Integer so that an absent MaxLines element stays null and is not sent, rather than
    // defaulting to 0.
    @XmlElement(name = "MaxLines")
    protected Integer maxLines;
    // Optional like every element here; a null value omits the element from the XML entirely.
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
        // Returns null when the request carried no SearchFields element.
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
        // Null means the element was absent, which is distinct from an explicit 0.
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
