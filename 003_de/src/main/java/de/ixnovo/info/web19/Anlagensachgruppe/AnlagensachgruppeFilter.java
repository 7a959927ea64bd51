package de.ixnovo.info.web19.Anlagensachgruppe;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Anlagensachgruppe_Filter complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>{@code
 * <complexType name="Anlagensachgruppe_Filter">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="Field" type="{urn:microsoft-dynamics-schemas/page/anlagensachgruppe}Anlagensachgruppe_Fields"/>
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
@XmlType(name = "Anlagensachgruppe_Filter", propOrder = {
    "field",
    "criteria"
})
public class AnlagensachgruppeFilter {

    // The enum is written as its XML value string, e.g. NAME becomes "Name".
    @XmlElement(name = "Field", required = true)
    @XmlSchemaType(name = "string")
    protected AnlagensachgruppeFields field;
    // Criteria is passed to the service as plain text, and nothing here checks its syntax.
    @XmlElement(name = "Criteria", required = true)
    protected String criteria;

    /**
     * Gets the value of the field property.
     *
     * @return
     *     possible object is
     *     {@link AnlagensachgruppeFields }
     *
     */
    public AnlagensachgruppeFields getField() {
        return field;
    }

    /**
     * Sets the value of the field property.
     *
     * @param value
     *     allowed object is
     *     {@link AnlagensachgruppeFields }
     *
     */
    public void setField(AnlagensachgruppeFields value) {
        this.field = value;
    }

    /**
     * Gets the value of the criteria property.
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
     * Sets the value of the criteria property.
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
