package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LikeCostCenter", propOrder = {
    "costCenterArea",
    "costCenterAreaText",
    "costCenterType",
    "associatedSBU1",
    "associatedSBU1Text",
    "associatedSBU2",
    "associatedSBU2Text",
    "associatedSBU",
    "note",
    "area1",
    "area1Text",
    "area2",
    "area2Text",
    "area3",
    "area3Text",
    "area4",
    "area4Text",
    "area5",
    "area5Text",
    "associatedSBUsTab",
    "quantitiesTab"
})
@XmlSeeAlso({
    // Without this entry JAXB could not unmarshal an xsi:type that names the subclass.
    CostCenter.class
})
public class LikeCostCenter
    extends CaDimension
{

    // Most codes come with a paired *_Text element. The code and its text are separate fields, and
    // setting one does not update the other.
    @XmlElement(name = "CostCenterArea")
    protected String costCenterArea;
    @XmlElement(name = "CostCenterArea_Text")
    protected String costCenterAreaText;
    @XmlElement(name = "CostCenterType")
    protected String costCenterType;
    // Wire names have underscores before Text, and these must be kept exactly as they are in the
    // annotations.
    @XmlElement(name = "AssociatedSBU1")
    protected String associatedSBU1;
    @XmlElement(name = "AssociatedSBU1_Text")
    protected String associatedSBU1Text;
    @XmlElement(name = "AssociatedSBU2")
    protected String associatedSBU2;
    @XmlElement(name = "AssociatedSBU2_Text")
    protected String associatedSBU2Text;
    // A separate element from AssociatedSBU1 and AssociatedSBU2. None of the three values is
    // derived from the others here.
    @XmlElement(name = "AssociatedSBU")
    protected String associatedSBU;
    @XmlElement(name = "Note")
    protected String note;
    // Area1 through Area5 are boxed Integers, so an absent element reads back as null instead of
    // zero.
    @XmlElement(name = "Area1")
    protected Integer area1;
    @XmlElement(name = "Area1_Text")
    protected String area1Text;
    @XmlElement(name = "Area2")
    protected Integer area2;
    @XmlElement(name = "Area2_Text")
    protected String area2Text;
    @XmlElement(name = "Area3")
    protected Integer area3;
    @XmlElement(name = "Area3_Text")
    protected String area3Text;
    @XmlElement(name = "Area4")
    protected Integer area4;
    @XmlElement(name = "Area4_Text")
    protected String area4Text;
    @XmlElement(name = "Area5")
    protected Integer area5;
    @XmlElement(name = "Area5_Text")
    protected String area5Text;
    // A wrapper object for the repeated entries, not a Java list. Null means the element was
    // absent, which is not the same as an empty table.
    @XmlElement(name = "AssociatedSBUsTab")
    protected ArrayOfCCeCObAssociatedSBU associatedSBUsTab;
    // Like associatedSBUsTab, this may be null when the server omits it.
    @XmlElement(name = "QuantitiesTab")
    protected ArrayOfCaQuantity quantitiesTab;

    /**
     * Ruft den Wert der costCenterArea-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCostCenterArea() {
        // All accessors here return the stored reference directly, with no defaults or copies.
        return costCenterArea;
    }

    /**
     * Legt den Wert der costCenterArea-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCostCenterArea(String value) {
        this.costCenterArea = value;
    }

    /**
     * Ruft den Wert der costCenterAreaText-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCostCenterAreaText() {
        return costCenterAreaText;
    }

    /**
     * Legt den Wert der costCenterAreaText-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCostCenterAreaText(String value) {
        this.costCenterAreaText = value;
    }

    /**
     * Ruft den Wert der costCenterType-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCostCenterType() {
        return costCenterType;
    }

    /**
     * Legt den Wert der costCenterType-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCostCenterType(String value) {
        this.costCenterType = value;
    }

    /**
     * Ruft den Wert der associatedSBU1-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAssociatedSBU1() {
        return associatedSBU1;
    }

    /**
     * Legt den Wert der associatedSBU1-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAssociatedSBU1(String value) {
        this.associatedSBU1 = value;
    }

    /**
     * Ruft den Wert der associatedSBU1Text-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAssociatedSBU1Text() {
        return associatedSBU1Text;
    }

    /**
     * Legt den Wert der associatedSBU1Text-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAssociatedSBU1Text(String value) {
        this.associatedSBU1Text = value;
    }

    /**
     * Ruft den Wert der associatedSBU2-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAssociatedSBU2() {
        return associatedSBU2;
    }

    /**
     * Legt den Wert der associatedSBU2-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAssociatedSBU2(String value) {
        this.associatedSBU2 = value;
    }

    /**
     * Ruft den Wert der associatedSBU2Text-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAssociatedSBU2Text() {
        return associatedSBU2Text;
    }

    /**
     * Legt den Wert der associatedSBU2Text-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAssociatedSBU2Text(String value) {
        this.associatedSBU2Text = value;
    }

    /**
     * Ruft den Wert der associatedSBU-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAssociatedSBU() {
        return associatedSBU;
    }

    /**
     * Legt den Wert der associatedSBU-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAssociatedSBU(String value) {
        this.associatedSBU = value;
    }

    /**
     * Ruft den Wert der note-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNote() {
        return note;
    }

    /**
     * Legt den Wert der note-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNote(String value) {
        this.note = value;
    }

    /**
     * Ruft den Wert der area1-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getArea1() {
        // Unboxing this value into an int throws NullPointerException when the area was not sent.
        return area1;
    }

    /**
     * Legt den Wert der area1-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setArea1(Integer value) {
        this.area1 = value;
    }

    /**
     * Ruft den Wert der area1Text-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getArea1Text() {
        return area1Text;
    }

    /**
     * Legt den Wert der area1Text-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setArea1Text(String value) {
        this.area1Text = value;
    }

    /**
     * Ruft den Wert der area2-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getArea2() {
        return area2;
    }

    /**
     * Legt den Wert der area2-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setArea2(Integer value) {
        this.area2 = value;
    }

    /**
     * Ruft den Wert der area2Text-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getArea2Text() {
        return area2Text;
    }

    /**
     * Legt den Wert der area2Text-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setArea2Text(String value) {
        this.area2Text = value;
    }

    /**
     * Ruft den Wert der area3-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getArea3() {
        return area3;
    }

    /**
     * Legt den Wert der area3-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setArea3(Integer value) {
        this.area3 = value;
    }

    /**
     * Ruft den Wert der area3Text-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getArea3Text() {
        return area3Text;
    }

    /**
     * Legt den Wert der area3Text-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setArea3Text(String value) {
        this.area3Text = value;
    }

    /**
     * Ruft den Wert der area4-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getArea4() {
        return area4;
    }

    /**
     * Legt den Wert der area4-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setArea4(Integer value) {
        this.area4 = value;
    }

    /**
     * Ruft den Wert der area4Text-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getArea4Text() {
        return area4Text;
    }

    /**
     * Legt den Wert der area4Text-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setArea4Text(String value) {
        this.area4Text = value;
    }

    /**
     * Ruft den Wert der area5-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getArea5() {
        return area5;
    }

    /**
     * Legt den Wert der area5-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setArea5(Integer value) {
        this.area5 = value;
    }

    /**
     * Ruft den Wert der area5Text-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getArea5Text() {
        return area5Text;
    }

    /**
     * Legt den Wert der area5Text-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setArea5Text(String value) {
        this.area5Text = value;
    }

    /**
     * Ruft den Wert der associatedSBUsTab-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfCCeCObAssociatedSBU }
     *     
     */
    public ArrayOfCCeCObAssociatedSBU getAssociatedSBUsTab() {
        // Changes made to the returned wrapper are seen by this object, because the reference is
        // shared.
        return associatedSBUsTab;
    }

    /**
     * Legt den Wert der associatedSBUsTab-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfCCeCObAssociatedSBU }
     *     
     */
    public void setAssociatedSBUsTab(ArrayOfCCeCObAssociatedSBU value) {
        // Storing null removes the element from the next marshalled request.
        this.associatedSBUsTab = value;
    }

    /**
     * Ruft den Wert der quantitiesTab-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfCaQuantity }
     *     
     */
    public ArrayOfCaQuantity getQuantitiesTab() {
        return quantitiesTab;
    }

    /**
     * Legt den Wert der quantitiesTab-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfCaQuantity }
     *     
     */
    public void setQuantitiesTab(ArrayOfCaQuantity value) {
        this.quantitiesTab = value;
    }

}
