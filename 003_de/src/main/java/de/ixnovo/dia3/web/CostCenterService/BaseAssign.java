package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für BaseAssign complex type.
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="BaseAssign">
 *   &lt;complexContent>
 *     &lt;extension base="{http://diamant-software/webservices/}ServiceData">
 *       &lt;sequence>
 *         &lt;element name="ObjectType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ObjectKey" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="BaseType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="BaseFactor" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BaseAssign", propOrder = {
    "objectType",
    "objectKey",
    "baseType",
    "baseFactor"
})
public class BaseAssign
    extends ServiceData
{

    // The inherited Key and AddedFieldTab elements are written before these four in the XML, in
    // the order propOrder gives.
    @XmlElement(name = "ObjectType")
    protected String objectType;
    // ObjectKey is an xs:int held as a boxed Integer, so an omitted element stays null instead of
    // becoming 0.
    @XmlElement(name = "ObjectKey")
    protected Integer objectKey;
    @XmlElement(name = "BaseType")
    protected String baseType;
    // BaseFactor is typed as a string in the schema, not a number. Any numeric parsing is up to
    // the caller.
    @XmlElement(name = "BaseFactor")
    protected String baseFactor;

    /**
     * Ruft den Wert der objectType-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getObjectType() {
        return objectType;
    }

    /**
     * Legt den Wert der objectType-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setObjectType(String value) {
        this.objectType = value;
    }

    /**
     * Ruft den Wert der objectKey-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getObjectKey() {
        // May return null when ObjectKey was absent. Unboxing it without a check throws.
        return objectKey;
    }

    /**
     * Legt den Wert der objectKey-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setObjectKey(Integer value) {
        this.objectKey = value;
    }

    /**
     * Ruft den Wert der baseType-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBaseType() {
        return baseType;
    }

    /**
     * Legt den Wert der baseType-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBaseType(String value) {
        this.baseType = value;
    }

    /**
     * Ruft den Wert der baseFactor-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBaseFactor() {
        // The value is kept as the raw text sent. No number format is enforced here.
        return baseFactor;
    }

    /**
     * Legt den Wert der baseFactor-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBaseFactor(String value) {
        this.baseFactor = value;
    }

}
