package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für CostCenter complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="CostCenter">
 *   &lt;complexContent>
 *     &lt;extension base="LikeCostCenter">
 *       &lt;sequence>
 *         &lt;element name="MUnitICA" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="CostCenterAreaList" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="SeparateICAFromRefSize" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="MUnitAllocCObj" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="CostObjectAreaList" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="SurchargeElement" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="DirectCostsToCObj" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="Group" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="Group_Text" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ReferenceAreaList" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ICAHistoryTab" type="ArrayOfRefSize" minOccurs="0"/>
 *         &lt;element name="RefSizesTab" type="ArrayOfRefSize" minOccurs="0"/>
 *         &lt;element name="UtilizationsTab" type="ArrayOfCaQuantity" minOccurs="0"/>
 *         &lt;element name="CostRatesTab" type="ArrayOfCostRate" minOccurs="0"/>
 *         &lt;element name="RefValueProportionsTab" type="ArrayOfRefValueProportion" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CostCenter", propOrder = {
    "mUnitICA",
    "costCenterAreaList",
    "separateICAFromRefSize",
    "mUnitAllocCObj",
    "costObjectAreaList",
    "surchargeElement",
    "directCostsToCObj",
    "group",
    "groupText",
    "referenceAreaList",
    "icaHistoryTab",
    "refSizesTab",
    "utilizationsTab",
    "costRatesTab",
    "refValueProportionsTab"
})
public class CostCenter
    extends LikeCostCenter
{

    // This class extends LikeCostCenter, so the parent's elements are written first, then these
    // fifteen in propOrder. Because of FIELD access, each field name here must match its propOrder
    // entry exactly.
    @XmlElement(name = "MUnitICA")
    protected String mUnitICA;
    @XmlElement(name = "CostCenterAreaList")
    protected String costCenterAreaList;
    // A nullable Boolean. The isSeparateICAFromRefSize getter keeps JAXB's is-prefix even though
    // the type is boxed.
    @XmlElement(name = "SeparateICAFromRefSize")
    protected Boolean separateICAFromRefSize;
    @XmlElement(name = "MUnitAllocCObj")
    protected String mUnitAllocCObj;
    @XmlElement(name = "CostObjectAreaList")
    protected String costObjectAreaList;
    @XmlElement(name = "SurchargeElement")
    protected String surchargeElement;
    @XmlElement(name = "DirectCostsToCObj")
    protected Boolean directCostsToCObj;
    // A numeric Group code, stored separately from Group_Text. Nothing here keeps the two in
    // agreement.
    @XmlElement(name = "Group")
    protected Integer group;
    // The element is named "Group_Text" with an underscore, but the field is groupText. The
    // annotation alone carries the wire name, so it must be kept when the field is renamed.
    @XmlElement(name = "Group_Text")
    protected String groupText;
    // The *AreaList fields are single strings. Any list structure inside them is not parsed by
    // this class.
    @XmlElement(name = "ReferenceAreaList")
    protected String referenceAreaList;
    // The field icaHistoryTab maps to element "ICAHistoryTab" and uses accessors getICAHistoryTab
    // and setICAHistoryTab. It has the same ArrayOfRefSize type as refSizesTab, but the two are
    // separate elements and are not interchangeable on the wire.
    @XmlElement(name = "ICAHistoryTab")
    protected ArrayOfRefSize icaHistoryTab;
    @XmlElement(name = "RefSizesTab")
    protected ArrayOfRefSize refSizesTab;
    // A list of CaQuantity entries. A null field omits the element, which is not the same as
    // sending an empty list.
    @XmlElement(name = "UtilizationsTab")
    protected ArrayOfCaQuantity utilizationsTab;
    @XmlElement(name = "CostRatesTab")
    protected ArrayOfCostRate costRatesTab;
    @XmlElement(name = "RefValueProportionsTab")
    protected ArrayOfRefValueProportion refValueProportionsTab;

    /**
     * Ruft den Wert der mUnitICA-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMUnitICA() {
        return mUnitICA;
    }

    /**
     * Legt den Wert der mUnitICA-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMUnitICA(String value) {
        this.mUnitICA = value;
    }

    /**
     * Ruft den Wert der costCenterAreaList-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCostCenterAreaList() {
        return costCenterAreaList;
    }

    /**
     * Legt den Wert der costCenterAreaList-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCostCenterAreaList(String value) {
        this.costCenterAreaList = value;
    }

    /**
     * Ruft den Wert der separateICAFromRefSize-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isSeparateICAFromRefSize() {
        return separateICAFromRefSize;
    }

    /**
     * Legt den Wert der separateICAFromRefSize-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setSeparateICAFromRefSize(Boolean value) {
        this.separateICAFromRefSize = value;
    }

    /**
     * Ruft den Wert der mUnitAllocCObj-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMUnitAllocCObj() {
        return mUnitAllocCObj;
    }

    /**
     * Legt den Wert der mUnitAllocCObj-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMUnitAllocCObj(String value) {
        this.mUnitAllocCObj = value;
    }

    /**
     * Ruft den Wert der costObjectAreaList-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCostObjectAreaList() {
        return costObjectAreaList;
    }

    /**
     * Legt den Wert der costObjectAreaList-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCostObjectAreaList(String value) {
        this.costObjectAreaList = value;
    }

    /**
     * Ruft den Wert der surchargeElement-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSurchargeElement() {
        return surchargeElement;
    }

    /**
     * Legt den Wert der surchargeElement-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSurchargeElement(String value) {
        this.surchargeElement = value;
    }

    /**
     * Ruft den Wert der directCostsToCObj-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isDirectCostsToCObj() {
        return directCostsToCObj;
    }

    /**
     * Legt den Wert der directCostsToCObj-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setDirectCostsToCObj(Boolean value) {
        this.directCostsToCObj = value;
    }

    /**
     * Ruft den Wert der group-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getGroup() {
        return group;
    }

    /**
     * Legt den Wert der group-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setGroup(Integer value) {
        this.group = value;
    }

    /**
     * Ruft den Wert der groupText-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGroupText() {
        return groupText;
    }

    /**
     * Legt den Wert der groupText-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGroupText(String value) {
        this.groupText = value;
    }

    /**
     * Ruft den Wert der referenceAreaList-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReferenceAreaList() {
        return referenceAreaList;
    }

    /**
     * Legt den Wert der referenceAreaList-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReferenceAreaList(String value) {
        this.referenceAreaList = value;
    }

    /**
     * Ruft den Wert der icaHistoryTab-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfRefSize }
     *     
     */
    public ArrayOfRefSize getICAHistoryTab() {
        // Returns the held wrapper object, not a copy. Changes made through it show up when this
        // object is marshalled.
        return icaHistoryTab;
    }

    /**
     * Legt den Wert der icaHistoryTab-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfRefSize }
     *     
     */
    public void setICAHistoryTab(ArrayOfRefSize value) {
        this.icaHistoryTab = value;
    }

    /**
     * Ruft den Wert der refSizesTab-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfRefSize }
     *     
     */
    public ArrayOfRefSize getRefSizesTab() {
        return refSizesTab;
    }

    /**
     * Legt den Wert der refSizesTab-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfRefSize }
     *     
     */
    public void setRefSizesTab(ArrayOfRefSize value) {
        this.refSizesTab = value;
    }

    /**
     * Ruft den Wert der utilizationsTab-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfCaQuantity }
     *     
     */
    public ArrayOfCaQuantity getUtilizationsTab() {
        return utilizationsTab;
    }

    /**
     * Legt den Wert der utilizationsTab-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfCaQuantity }
     *     
     */
    public void setUtilizationsTab(ArrayOfCaQuantity value) {
        this.utilizationsTab = value;
    }

    /**
     * Ruft den Wert der costRatesTab-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfCostRate }
     *     
     */
    public ArrayOfCostRate getCostRatesTab() {
        return costRatesTab;
    }

    /**
     * Legt den Wert der costRatesTab-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfCostRate }
     *     
     */
    public void setCostRatesTab(ArrayOfCostRate value) {
        this.costRatesTab = value;
    }

    /**
     * Ruft den Wert der refValueProportionsTab-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfRefValueProportion }
     *     
     */
    public ArrayOfRefValueProportion getRefValueProportionsTab() {
        return refValueProportionsTab;
    }

    /**
     * Legt den Wert der refValueProportionsTab-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfRefValueProportion }
     *     
     */
    public void setRefValueProportionsTab(ArrayOfRefValueProportion value) {
        this.refValueProportionsTab = value;
    }

}
