package de.ixnovo.info.web.Nutzungsdauer;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse f√ºr Nutzungsdauer_Filter complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>{@code
 * <complexType name="Nutzungsdauer_Filter">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="Field" type="{urn:microsoft-dynamics-schemas/page/nutzungsdauer}Nutzungsdauer_Fields"/>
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
@XmlType(name = "Nutzungsdauer_Filter", propOrder = {
    "field",
    "criteria"
})
public class NutzungsdauerFilter {

    // Both elements are required by the schema, so a filter with a null field or criteria produces
    // a request the service may reject.
    @XmlElement(name = "Field", required = true)
    @XmlSchemaType(name = "string")
    protected NutzungsdauerFields field;
    // The criteria are sent as free text and are not parsed or checked here.
    @XmlElement(name = "Criteria", required = true)
    protected String criteria;

    /**
     * Ruft den Wert der field-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link NutzungsdauerFields }
     *     
     */
    public NutzungsdauerFields getField() {
        return field;
    }

    /**
     * Legt den Wert der field-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link NutzungsdauerFields }
     *     
     */
    public void setField(NutzungsdauerFields value) {
        // Stores the enum constant, and marshalling writes its XmlEnumValue string.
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
