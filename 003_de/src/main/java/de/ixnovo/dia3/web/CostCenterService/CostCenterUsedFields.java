package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Field selector for cost-center transfers. Each element is a String, not a boolean, so presumably
 * the value the server expects marks a field as chosen. The propOrder list fixes the element order
 * on the wire and must match the schema sequence.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CostCenterUsedFields", propOrder = {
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
public class CostCenterUsedFields
    extends LikeCostCenterUsedFields
{

    // Wire names come from the annotation, not from the field name, and may differ in case or
    // spelling from the Java name. Example: groupText is sent as Group_Text.
    @XmlElement(name = "MUnitICA")
    protected String mUnitICA;
    @XmlElement(name = "CostCenterAreaList")
    protected String costCenterAreaList;
    @XmlElement(name = "SeparateICAFromRefSize")
    protected String separateICAFromRefSize;
    @XmlElement(name = "MUnitAllocCObj")
    protected String mUnitAllocCObj;
    @XmlElement(name = "CostObjectAreaList")
    protected String costObjectAreaList;
    @XmlElement(name = "SurchargeElement")
    protected String surchargeElement;
    @XmlElement(name = "DirectCostsToCObj")
    protected String directCostsToCObj;
    // Group and Group_Text are separate selectors, so the text field must be chosen on its own.
    @XmlElement(name = "Group")
    protected String group;
    // The underscore in the XML name must be kept when renaming, or the server will not recognise
    // the element.
    @XmlElement(name = "Group_Text")
    protected String groupText;
    @XmlElement(name = "ReferenceAreaList")
    protected String referenceAreaList;
    // The getter and setter spell this property ICAHistoryTab, while the field is icaHistoryTab.
    // The annotation on the field fixes the wire name.
    @XmlElement(name = "ICAHistoryTab")
    protected String icaHistoryTab;
    @XmlElement(name = "RefSizesTab")
    protected String refSizesTab;
    @XmlElement(name = "UtilizationsTab")
    protected String utilizationsTab;
    @XmlElement(name = "CostRatesTab")
    protected String costRatesTab;
    // The order of fields in this class does not matter on the wire. propOrder alone decides the
    // sequence, so a new field must be added there as well.
    @XmlElement(name = "RefValueProportionsTab")
    protected String refValueProportionsTab;

    /**
     * Ruft den Wert der mUnitICA-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMUnitICA() {
        // Returns null when the element was absent from the XML, so callers must tell null apart
        // from an empty string.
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
     *     {@link String }
     *     
     */
    public String getSeparateICAFromRefSize() {
        return separateICAFromRefSize;
    }

    /**
     * Legt den Wert der separateICAFromRefSize-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSeparateICAFromRefSize(String value) {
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
     *     {@link String }
     *     
     */
    public String getDirectCostsToCObj() {
        return directCostsToCObj;
    }

    /**
     * Legt den Wert der directCostsToCObj-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDirectCostsToCObj(String value) {
        this.directCostsToCObj = value;
    }

    /**
     * Ruft den Wert der group-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGroup() {
        return group;
    }

    /**
     * Legt den Wert der group-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGroup(String value) {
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
     *     {@link String }
     *     
     */
    public String getICAHistoryTab() {
        return icaHistoryTab;
    }

    /**
     * Legt den Wert der icaHistoryTab-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setICAHistoryTab(String value) {
        this.icaHistoryTab = value;
    }

    /**
     * Ruft den Wert der refSizesTab-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRefSizesTab() {
        return refSizesTab;
    }

    /**
     * Legt den Wert der refSizesTab-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRefSizesTab(String value) {
        this.refSizesTab = value;
    }

    /**
     * Ruft den Wert der utilizationsTab-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUtilizationsTab() {
        return utilizationsTab;
    }

    /**
     * Legt den Wert der utilizationsTab-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUtilizationsTab(String value) {
        this.utilizationsTab = value;
    }

    /**
     * Ruft den Wert der costRatesTab-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCostRatesTab() {
        return costRatesTab;
    }

    /**
     * Legt den Wert der costRatesTab-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCostRatesTab(String value) {
        this.costRatesTab = value;
    }

    /**
     * Ruft den Wert der refValueProportionsTab-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRefValueProportionsTab() {
        return refValueProportionsTab;
    }

    /**
     * Legt den Wert der refValueProportionsTab-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRefValueProportionsTab(String value) {
        this.refValueProportionsTab = value;
    }

}
