package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java-Klasse für CaQuantity complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="CaQuantity">
 *   &lt;complexContent>
 *     &lt;extension base="ServiceData">
 *       &lt;sequence>
 *         &lt;element name="BusinessYear" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="Planning" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="MUnit" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="MeasureUnit" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="MeasureUnitType" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="MUnitDesignation" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="CostCenter" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="CostObject" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Dimension3" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Dimension4" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Dimension5" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Dimension6" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Dimension7" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Dimension8" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="FreeDimension" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="InitialQuantity" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="BYPeriod01" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="BYPeriod02" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="BYPeriod03" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="BYPeriod04" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="BYPeriod05" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="BYPeriod06" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="BYPeriod07" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="BYPeriod08" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="BYPeriod09" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="BYPeriod10" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="BYPeriod11" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="BYPeriod12" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="BYPeriod13" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="BYPeriod14" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="Total" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="Accumulated" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CaQuantity", propOrder = {
    "businessYear",
    "planning",
    "mUnit",
    "measureUnit",
    "measureUnitType",
    "mUnitDesignation",
    "costCenter",
    "costObject",
    "dimension3",
    "dimension4",
    "dimension5",
    "dimension6",
    "dimension7",
    "dimension8",
    "freeDimension",
    "initialQuantity",
    "byPeriod01",
    "byPeriod02",
    "byPeriod03",
    "byPeriod04",
    "byPeriod05",
    "byPeriod06",
    "byPeriod07",
    "byPeriod08",
    "byPeriod09",
    "byPeriod10",
    "byPeriod11",
    "byPeriod12",
    "byPeriod13",
    "byPeriod14",
    "total",
    "accumulated"
})
public class CaQuantity
    extends ServiceData
{

    // Unlike the other classes, this type has no @XmlSeeAlso, so subclasses of CaQuantity are not
    // pulled into the JAXB context through this class. BusinessYear is a full dateTime, not a bare
    // year, so the year has to be read from the calendar's fields.
    @XmlElement(name = "BusinessYear")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar businessYear;
    // A nullable Integer. Its meaning is not defined in this class, and no range is enforced here.
    @XmlElement(name = "Planning")
    protected Integer planning;
    // Field name mUnit with accessors getMUnit and setMUnit. The lowercase m in the field and
    // propOrder entry must stay in step with the "MUnit" element name given in the annotation.
    @XmlElement(name = "MUnit")
    protected Integer mUnit;
    @XmlElement(name = "MeasureUnit")
    protected String measureUnit;
    // An integer type code, separate from the measureUnit text. Nothing here keeps the two
    // consistent with each other.
    @XmlElement(name = "MeasureUnitType")
    protected Integer measureUnitType;
    @XmlElement(name = "MUnitDesignation")
    protected String mUnitDesignation;
    @XmlElement(name = "CostCenter")
    protected String costCenter;
    @XmlElement(name = "CostObject")
    protected String costObject;
    // Dimension3 through Dimension8 are six independent nullable strings. Each must keep its own
    // propOrder slot so that the element order on output stays fixed.
    @XmlElement(name = "Dimension3")
    protected String dimension3;
    @XmlElement(name = "Dimension4")
    protected String dimension4;
    @XmlElement(name = "Dimension5")
    protected String dimension5;
    @XmlElement(name = "Dimension6")
    protected String dimension6;
    @XmlElement(name = "Dimension7")
    protected String dimension7;
    @XmlElement(name = "Dimension8")
    protected String dimension8;
    @XmlElement(name = "FreeDimension")
    protected String freeDimension;
    // BigDecimal keeps the exact xs:decimal value and scale. For example, "1.50" reads back with
    // scale 2, and equals() treats it as different from 1.5, while compareTo() treats them as
    // equal.
    @XmlElement(name = "InitialQuantity")
    protected BigDecimal initialQuantity;
    // The field is named byPeriod01 but the accessors are getBYPeriod01 and setBYPeriod01,
    // following the "BYPeriod01" element name. Fourteen period slots, 01 to 14, are declared, and
    // each one is independently nullable.
    @XmlElement(name = "BYPeriod01")
    protected BigDecimal byPeriod01;
    @XmlElement(name = "BYPeriod02")
    protected BigDecimal byPeriod02;
    @XmlElement(name = "BYPeriod03")
    protected BigDecimal byPeriod03;
    @XmlElement(name = "BYPeriod04")
    protected BigDecimal byPeriod04;
    @XmlElement(name = "BYPeriod05")
    protected BigDecimal byPeriod05;
    @XmlElement(name = "BYPeriod06")
    protected BigDecimal byPeriod06;
    @XmlElement(name = "BYPeriod07")
    protected BigDecimal byPeriod07;
    @XmlElement(name = "BYPeriod08")
    protected BigDecimal byPeriod08;
    @XmlElement(name = "BYPeriod09")
    protected BigDecimal byPeriod09;
    @XmlElement(name = "BYPeriod10")
    protected BigDecimal byPeriod10;
    @XmlElement(name = "BYPeriod11")
    protected BigDecimal byPeriod11;
    @XmlElement(name = "BYPeriod12")
    protected BigDecimal byPeriod12;
    // BYPeriod13 and BYPeriod14 exist alongside 01 to 12. Code that loops over periods must cover
    // all fourteen slots, or it will drop values held in these last two.
    @XmlElement(name = "BYPeriod13")
    protected BigDecimal byPeriod13;
    @XmlElement(name = "BYPeriod14")
    protected BigDecimal byPeriod14;
    // Stored as received. Nothing in this class computes Total from the period values or checks it
    // against them.
    @XmlElement(name = "Total")
    protected BigDecimal total;
    // A nullable Boolean. Whether the period values are cumulative is not applied anywhere in this
    // class.
    @XmlElement(name = "Accumulated")
    protected Boolean accumulated;

    /**
     * Ruft den Wert der businessYear-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getBusinessYear() {
        // Returns the stored calendar object itself, not a copy, so changing it changes this
        // instance.
        return businessYear;
    }

    /**
     * Legt den Wert der businessYear-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setBusinessYear(XMLGregorianCalendar value) {
        this.businessYear = value;
    }

    /**
     * Ruft den Wert der planning-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getPlanning() {
        return planning;
    }

    /**
     * Legt den Wert der planning-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setPlanning(Integer value) {
        this.planning = value;
    }

    /**
     * Ruft den Wert der mUnit-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMUnit() {
        return mUnit;
    }

    /**
     * Legt den Wert der mUnit-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMUnit(Integer value) {
        this.mUnit = value;
    }

    /**
     * Ruft den Wert der measureUnit-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMeasureUnit() {
        return measureUnit;
    }

    /**
     * Legt den Wert der measureUnit-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMeasureUnit(String value) {
        this.measureUnit = value;
    }

    /**
     * Ruft den Wert der measureUnitType-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMeasureUnitType() {
        return measureUnitType;
    }

    /**
     * Legt den Wert der measureUnitType-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMeasureUnitType(Integer value) {
        this.measureUnitType = value;
    }

    /**
     * Ruft den Wert der mUnitDesignation-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMUnitDesignation() {
        return mUnitDesignation;
    }

    /**
     * Legt den Wert der mUnitDesignation-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMUnitDesignation(String value) {
        this.mUnitDesignation = value;
    }

    /**
     * Ruft den Wert der costCenter-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCostCenter() {
        return costCenter;
    }

    /**
     * Legt den Wert der costCenter-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCostCenter(String value) {
        this.costCenter = value;
    }

    /**
     * Ruft den Wert der costObject-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCostObject() {
        return costObject;
    }

    /**
     * Legt den Wert der costObject-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCostObject(String value) {
        this.costObject = value;
    }

    /**
     * Ruft den Wert der dimension3-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDimension3() {
        return dimension3;
    }

    /**
     * Legt den Wert der dimension3-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDimension3(String value) {
        this.dimension3 = value;
    }

    /**
     * Ruft den Wert der dimension4-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDimension4() {
        return dimension4;
    }

    /**
     * Legt den Wert der dimension4-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDimension4(String value) {
        this.dimension4 = value;
    }

    /**
     * Ruft den Wert der dimension5-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDimension5() {
        return dimension5;
    }

    /**
     * Legt den Wert der dimension5-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDimension5(String value) {
        this.dimension5 = value;
    }

    /**
     * Ruft den Wert der dimension6-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDimension6() {
        return dimension6;
    }

    /**
     * Legt den Wert der dimension6-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDimension6(String value) {
        this.dimension6 = value;
    }

    /**
     * Ruft den Wert der dimension7-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDimension7() {
        return dimension7;
    }

    /**
     * Legt den Wert der dimension7-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDimension7(String value) {
        this.dimension7 = value;
    }

    /**
     * Ruft den Wert der dimension8-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDimension8() {
        return dimension8;
    }

    /**
     * Legt den Wert der dimension8-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDimension8(String value) {
        this.dimension8 = value;
    }

    /**
     * Ruft den Wert der freeDimension-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFreeDimension() {
        return freeDimension;
    }

    /**
     * Legt den Wert der freeDimension-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFreeDimension(String value) {
        this.freeDimension = value;
    }

    /**
     * Ruft den Wert der initialQuantity-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getInitialQuantity() {
        return initialQuantity;
    }

    /**
     * Legt den Wert der initialQuantity-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setInitialQuantity(BigDecimal value) {
        this.initialQuantity = value;
    }

    /**
     * Ruft den Wert der byPeriod01-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getBYPeriod01() {
        // Returns null when BYPeriod01 was absent. Treat null separately from zero when summing
        // periods, because adding a null BigDecimal throws a NullPointerException.
        return byPeriod01;
    }

    /**
     * Legt den Wert der byPeriod01-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setBYPeriod01(BigDecimal value) {
        this.byPeriod01 = value;
    }

    /**
     * Ruft den Wert der byPeriod02-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getBYPeriod02() {
        return byPeriod02;
    }

    /**
     * Legt den Wert der byPeriod02-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setBYPeriod02(BigDecimal value) {
        this.byPeriod02 = value;
    }

    /**
     * Ruft den Wert der byPeriod03-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getBYPeriod03() {
        return byPeriod03;
    }

    /**
     * Legt den Wert der byPeriod03-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setBYPeriod03(BigDecimal value) {
        this.byPeriod03 = value;
    }

    /**
     * Ruft den Wert der byPeriod04-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getBYPeriod04() {
        return byPeriod04;
    }

    /**
     * Legt den Wert der byPeriod04-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setBYPeriod04(BigDecimal value) {
        this.byPeriod04 = value;
    }

    /**
     * Ruft den Wert der byPeriod05-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getBYPeriod05() {
        return byPeriod05;
    }

    /**
     * Legt den Wert der byPeriod05-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setBYPeriod05(BigDecimal value) {
        this.byPeriod05 = value;
    }

    /**
     * Ruft den Wert der byPeriod06-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getBYPeriod06() {
        return byPeriod06;
    }

    /**
     * Legt den Wert der byPeriod06-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setBYPeriod06(BigDecimal value) {
        this.byPeriod06 = value;
    }

    /**
     * Ruft den Wert der byPeriod07-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getBYPeriod07() {
        return byPeriod07;
    }

    /**
     * Legt den Wert der byPeriod07-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setBYPeriod07(BigDecimal value) {
        this.byPeriod07 = value;
    }

    /**
     * Ruft den Wert der byPeriod08-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getBYPeriod08() {
        return byPeriod08;
    }

    /**
     * Legt den Wert der byPeriod08-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setBYPeriod08(BigDecimal value) {
        this.byPeriod08 = value;
    }

    /**
     * Ruft den Wert der byPeriod09-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getBYPeriod09() {
        return byPeriod09;
    }

    /**
     * Legt den Wert der byPeriod09-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setBYPeriod09(BigDecimal value) {
        this.byPeriod09 = value;
    }

    /**
     * Ruft den Wert der byPeriod10-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getBYPeriod10() {
        return byPeriod10;
    }

    /**
     * Legt den Wert der byPeriod10-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setBYPeriod10(BigDecimal value) {
        this.byPeriod10 = value;
    }

    /**
     * Ruft den Wert der byPeriod11-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getBYPeriod11() {
        return byPeriod11;
    }

    /**
     * Legt den Wert der byPeriod11-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setBYPeriod11(BigDecimal value) {
        this.byPeriod11 = value;
    }

    /**
     * Ruft den Wert der byPeriod12-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getBYPeriod12() {
        return byPeriod12;
    }

    /**
     * Legt den Wert der byPeriod12-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setBYPeriod12(BigDecimal value) {
        this.byPeriod12 = value;
    }

    /**
     * Ruft den Wert der byPeriod13-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getBYPeriod13() {
        return byPeriod13;
    }

    /**
     * Legt den Wert der byPeriod13-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setBYPeriod13(BigDecimal value) {
        this.byPeriod13 = value;
    }

    /**
     * Ruft den Wert der byPeriod14-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getBYPeriod14() {
        return byPeriod14;
    }

    /**
     * Legt den Wert der byPeriod14-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setBYPeriod14(BigDecimal value) {
        this.byPeriod14 = value;
    }

    /**
     * Ruft den Wert der total-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotal() {
        return total;
    }

    /**
     * Legt den Wert der total-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotal(BigDecimal value) {
        this.total = value;
    }

    /**
     * Ruft den Wert der accumulated-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isAccumulated() {
        // Returns null when the element was absent. Unboxing it directly in a condition throws a
        // NullPointerException.
        return accumulated;
    }

    /**
     * Legt den Wert der accumulated-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAccumulated(Boolean value) {
        this.accumulated = value;
    }

}
