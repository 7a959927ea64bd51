package de.ixnovo.info.web19.Bewirtschaftungsstelle;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für Bewirtschaftungsstelle_Filter complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>{@code
 * <complexType name="Bewirtschaftungsstelle_Filter">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="Field" type="{urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle}Bewirtschaftungsstelle_Fields"/>
 *         <element name="Criteria" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * }</pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Bewirtschaftungsstelle_Filter", propOrder = {
    "field",
    "criteria"
})
public class BewirtschaftungsstelleFilter {

    // The field is written as its schema string, "Code" or "Beschreibung", not as the Java
    // constant name.
    @XmlElement(name = "Field", required = true)
    @XmlSchemaType(name = "string")
    protected BewirtschaftungsstelleFields field;
    // Both elements are required by the schema, so a filter needs a field and a criteria before it
    // is sent. The criteria is passed through as a plain string, and this class does no check on
    // its content.
    @XmlElement(name = "Criteria", required = true)
    protected String criteria;

    /**
     * Ruft den Wert der field-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BewirtschaftungsstelleFields }
     *     
     */
    public BewirtschaftungsstelleFields getField() {
        return field;
    }

    /**
     * Legt den Wert der field-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BewirtschaftungsstelleFields }
     *     
     */
    public void setField(BewirtschaftungsstelleFields value) {
        this.field = value;
    }

    /**
     * Ruft den Wert der criteria-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCriteria() {
        return criteria;
    }

    /**
     * Legt den Wert der criteria-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCriteria(String value) {
        this.criteria = value;
    }

}
