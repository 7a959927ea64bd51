package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für CCeCObAssociatedSBU complex type.
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="CCeCObAssociatedSBU">
 *   &lt;complexContent>
 *     &lt;extension base="{http://diamant-software/webservices/}ServiceData">
 *       &lt;sequence>
 *         &lt;element name="CCeCOb" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="FromPeriod" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="AssociatedSBU1" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="AssociatedSBU2" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CCeCObAssociatedSBU", propOrder = {
    "cCeCOb",
    "fromPeriod",
    "associatedSBU1",
    "associatedSBU2"
})
public class CCeCObAssociatedSBU
    extends ServiceData
{

    // The field name "cCeCOb" must match propOrder exactly. The XML name "CCeCOb" is set by this
    // annotation, and the accessors use a capital C.
    @XmlElement(name = "CCeCOb")
    protected String cCeCOb;
    // FromPeriod is a free string in the schema. No period format is checked or parsed here.
    @XmlElement(name = "FromPeriod")
    protected String fromPeriod;
    // Both SBU fields are optional and independent. Either may be null while the other is set.
    @XmlElement(name = "AssociatedSBU1")
    protected String associatedSBU1;
    @XmlElement(name = "AssociatedSBU2")
    protected String associatedSBU2;

    /**
     * Ruft den Wert der cCeCOb-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCCeCOb() {
        // The getter name getCCeCOb follows bean capitalisation of the field cCeCOb. Renaming
        // either field or getter alone breaks that pairing.
        return cCeCOb;
    }

    /**
     * Legt den Wert der cCeCOb-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCCeCOb(String value) {
        this.cCeCOb = value;
    }

    /**
     * Ruft den Wert der fromPeriod-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFromPeriod() {
        return fromPeriod;
    }

    /**
     * Legt den Wert der fromPeriod-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFromPeriod(String value) {
        this.fromPeriod = value;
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

}
