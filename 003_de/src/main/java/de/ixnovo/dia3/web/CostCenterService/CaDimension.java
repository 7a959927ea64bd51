package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java-Klasse für CaDimension complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="CaDimension">
 *   &lt;complexContent>
 *     &lt;extension base="ServiceData">
 *       &lt;sequence>
 *         &lt;element name="UserNumber" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Designation" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Designation2" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Responsible" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Matchcode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Dimension" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="SeasonFactors" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="DeleteRegistered" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="PostBlocked" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="ValidFrom" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="ValidTo" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="LineControl" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Right" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Statistical" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="Approver" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ChangeDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="ChangedBy" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Version" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="GroupObject" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="IndivDifference" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="BaseAssignTab" type="ArrayOfBaseAssign" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CaDimension", propOrder = {
    "userNumber",
    "designation",
    "designation2",
    "responsible",
    "matchcode",
    "dimension",
    "seasonFactors",
    "deleteRegistered",
    "postBlocked",
    "validFrom",
    "validTo",
    "lineControl",
    "right",
    "statistical",
    "approver",
    "changeDate",
    "changedBy",
    "version",
    "groupObject",
    "indivDifference",
    "baseAssignTab"
})
@XmlSeeAlso({
    // Listed so a JAXB context built from CaDimension also knows LikeCostCenter and can bind an
    // xsi:type of that subclass. Removing it fails unmarshalling of subclass instances unless the
    // subclass is registered some other way.
    LikeCostCenter.class
})
public class CaDimension
    extends ServiceData
{

    // With FIELD access, JAXB reads and writes these protected fields directly, not the getters
    // and setters. Each field name must appear in propOrder above, or the context fails to build.
    // The element order written follows propOrder, not the order the fields are declared in.
    @XmlElement(name = "UserNumber")
    protected String userNumber;
    @XmlElement(name = "Designation")
    protected String designation;
    @XmlElement(name = "Designation2")
    protected String designation2;
    @XmlElement(name = "Responsible")
    protected String responsible;
    @XmlElement(name = "Matchcode")
    protected String matchcode;
    @XmlElement(name = "Dimension")
    protected String dimension;
    // Boxed Integer rather than int because the element has minOccurs="0". A null field means the
    // element is left out on output, and an absent element reads back as null, not zero.
    @XmlElement(name = "SeasonFactors")
    protected Integer seasonFactors;
    // Boolean, not boolean, so three states survive a round trip: true, false, and absent (null).
    // Callers unboxing isDeleteRegistered() directly get a NullPointerException when the element
    // was missing.
    @XmlElement(name = "DeleteRegistered")
    protected Boolean deleteRegistered;
    @XmlElement(name = "PostBlocked")
    protected Boolean postBlocked;
    // Bound as xs:dateTime. The time zone is written only if the XMLGregorianCalendar carries one,
    // so a value built without a zone reads back without one.
    @XmlElement(name = "ValidFrom")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar validFrom;
    // Same dateTime rules as validFrom. Nothing here checks that validTo is not before validFrom.
    @XmlElement(name = "ValidTo")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar validTo;
    @XmlElement(name = "LineControl")
    protected String lineControl;
    // The XML element is "Right" with a capital R, so the field name alone does not give the wire
    // name. Renaming the field keeps the mapping only if the annotation and propOrder entry are
    // kept in step.
    @XmlElement(name = "Right")
    protected String right;
    @XmlElement(name = "Statistical")
    protected Boolean statistical;
    @XmlElement(name = "Approver")
    protected String approver;
    @XmlElement(name = "ChangeDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar changeDate;
    @XmlElement(name = "ChangedBy")
    protected String changedBy;
    // Nullable like every other element here. An absent Version reads back as null, never as 0.
    @XmlElement(name = "Version")
    protected Integer version;
    @XmlElement(name = "GroupObject")
    protected String groupObject;
    @XmlElement(name = "IndivDifference")
    protected Boolean indivDifference;
    // Nested list wrapper. A null field omits the whole BaseAssignTab element, which on the wire
    // is different from an empty wrapper element with no children.
    @XmlElement(name = "BaseAssignTab")
    protected ArrayOfBaseAssign baseAssignTab;

    /**
     * Ruft den Wert der userNumber-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUserNumber() {
        // Returns the field itself. Null means the element was absent or never set.
        return userNumber;
    }

    /**
     * Legt den Wert der userNumber-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUserNumber(String value) {
        this.userNumber = value;
    }

    /**
     * Ruft den Wert der designation-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDesignation() {
        return designation;
    }

    /**
     * Legt den Wert der designation-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDesignation(String value) {
        this.designation = value;
    }

    /**
     * Ruft den Wert der designation2-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDesignation2() {
        return designation2;
    }

    /**
     * Legt den Wert der designation2-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDesignation2(String value) {
        this.designation2 = value;
    }

    /**
     * Ruft den Wert der responsible-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResponsible() {
        return responsible;
    }

    /**
     * Legt den Wert der responsible-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setResponsible(String value) {
        this.responsible = value;
    }

    /**
     * Ruft den Wert der matchcode-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMatchcode() {
        return matchcode;
    }

    /**
     * Legt den Wert der matchcode-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMatchcode(String value) {
        this.matchcode = value;
    }

    /**
     * Ruft den Wert der dimension-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDimension() {
        return dimension;
    }

    /**
     * Legt den Wert der dimension-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDimension(String value) {
        this.dimension = value;
    }

    /**
     * Ruft den Wert der seasonFactors-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getSeasonFactors() {
        return seasonFactors;
    }

    /**
     * Legt den Wert der seasonFactors-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setSeasonFactors(Integer value) {
        this.seasonFactors = value;
    }

    /**
     * Ruft den Wert der deleteRegistered-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isDeleteRegistered() {
        // Uses the is-prefix even though the type is the boxed Boolean. JAXB does not care because
        // binding goes through the field, but bean tools that only accept is-getters for primitive
        // boolean may not see this as a property.
        return deleteRegistered;
    }

    /**
     * Legt den Wert der deleteRegistered-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setDeleteRegistered(Boolean value) {
        this.deleteRegistered = value;
    }

    /**
     * Ruft den Wert der postBlocked-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isPostBlocked() {
        return postBlocked;
    }

    /**
     * Legt den Wert der postBlocked-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setPostBlocked(Boolean value) {
        this.postBlocked = value;
    }

    /**
     * Ruft den Wert der validFrom-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getValidFrom() {
        // Returns the stored calendar object itself, not a copy, so changing it changes this
        // instance.
        return validFrom;
    }

    /**
     * Legt den Wert der validFrom-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setValidFrom(XMLGregorianCalendar value) {
        this.validFrom = value;
    }

    /**
     * Ruft den Wert der validTo-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getValidTo() {
        return validTo;
    }

    /**
     * Legt den Wert der validTo-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setValidTo(XMLGregorianCalendar value) {
        this.validTo = value;
    }

    /**
     * Ruft den Wert der lineControl-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLineControl() {
        return lineControl;
    }

    /**
     * Legt den Wert der lineControl-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLineControl(String value) {
        this.lineControl = value;
    }

    /**
     * Ruft den Wert der right-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRight() {
        return right;
    }

    /**
     * Legt den Wert der right-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRight(String value) {
        this.right = value;
    }

    /**
     * Ruft den Wert der statistical-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isStatistical() {
        return statistical;
    }

    /**
     * Legt den Wert der statistical-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setStatistical(Boolean value) {
        this.statistical = value;
    }

    /**
     * Ruft den Wert der approver-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getApprover() {
        return approver;
    }

    /**
     * Legt den Wert der approver-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setApprover(String value) {
        this.approver = value;
    }

    /**
     * Ruft den Wert der changeDate-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getChangeDate() {
        return changeDate;
    }

    /**
     * Legt den Wert der changeDate-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setChangeDate(XMLGregorianCalendar value) {
        this.changeDate = value;
    }

    /**
     * Ruft den Wert der changedBy-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getChangedBy() {
        return changedBy;
    }

    /**
     * Legt den Wert der changedBy-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setChangedBy(String value) {
        this.changedBy = value;
    }

    /**
     * Ruft den Wert der version-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getVersion() {
        return version;
    }

    /**
     * Legt den Wert der version-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setVersion(Integer value) {
        this.version = value;
    }

    /**
     * Ruft den Wert der groupObject-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGroupObject() {
        return groupObject;
    }

    /**
     * Legt den Wert der groupObject-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGroupObject(String value) {
        this.groupObject = value;
    }

    /**
     * Ruft den Wert der indivDifference-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isIndivDifference() {
        return indivDifference;
    }

    /**
     * Legt den Wert der indivDifference-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setIndivDifference(Boolean value) {
        this.indivDifference = value;
    }

    /**
     * Ruft den Wert der baseAssignTab-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfBaseAssign }
     *     
     */
    public ArrayOfBaseAssign getBaseAssignTab() {
        // Returns the wrapper object held by this instance. Changes made through it show up when
        // this object is marshalled.
        return baseAssignTab;
    }

    /**
     * Legt den Wert der baseAssignTab-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfBaseAssign }
     *     
     */
    public void setBaseAssignTab(ArrayOfBaseAssign value) {
        this.baseAssignTab = value;
    }

}
