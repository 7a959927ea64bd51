package de.ixnovo.info.web19.Anlagenstandort;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für Anlagenstandort_Filter complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * {@code
 * <complexType name="Anlagenstandort_Filter">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="Field" type="{urn:microsoft-dynamics-schemas/page/anlagenstandort}Anlagenstandort_Fields"/>
 *         <element name="Criteria" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * }
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anlagenstandort_Filter", propOrder = {
    "field",
    "criteria"
})
public class AnlagenstandortFilter {

    // Required by the schema: a filter without a field name is not valid XML for this service.
    @XmlElement(name = "Field", required = true)
    @XmlSchemaType(name = "string")
    protected AnlagenstandortFields field;
    // Required alongside the field; the criteria string is passed to the service as is.
    @XmlElement(name = "Criteria", required = true)
    protected String criteria;

    /**
     * Ruft den Wert der field-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link AnlagenstandortFields }
     *     
     */
    public AnlagenstandortFields getField() {
        // Null until it is set or unmarshalled.
        return field;
    }

    /**
     * Legt den Wert der field-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link AnlagenstandortFields }
     *     
     */
    public void setField(AnlagenstandortFields value) {
        // Leaving this null breaks the required-element rule when the filter is sent.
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
        // The value is not checked here, so any string reaches the service.
        this.criteria = value;
    }

}
