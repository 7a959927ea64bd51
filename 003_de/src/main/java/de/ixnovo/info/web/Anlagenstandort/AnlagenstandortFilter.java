package de.ixnovo.info.web.Anlagenstandort;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-class for Anlagenstandort_Filter complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Anlagenstandort_Filter"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Field" type="{urn:microsoft-dynamics-schemas/page/anlagenstandort}Anlagenstandort_Fields"/&gt;
 *         &lt;element name="Criteria" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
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

    // Chooses which column the criteria apply to. It is serialized as the enum's XmlEnumValue
    // text, e.g. CODE becomes "Code".
    @XmlElement(name = "Field", required = true)
    @XmlSchemaType(name = "string")
    protected AnlagenstandortFields field;
    // Free-text filter expression for the chosen field. It is marked required, so a request needs
    // both elements, in the order field then criteria as propOrder fixes.
    @XmlElement(name = "Criteria", required = true)
    protected String criteria;

    /**
     * Gets the value of the field property.
     * 
     * @return
     *     possible object is
     *     {@link AnlagenstandortFields }
     *     
     */
    public AnlagenstandortFields getField() {
        // May be null on an instance that was never set or unmarshalled; JAXB does not fill it in
        // on its own.
        return field;
    }

    /**
     * Sets the value of the field property.
     * 
     * @param value
     *     allowed object is
     *     {@link AnlagenstandortFields }
     *     
     */
    public void setField(AnlagenstandortFields value) {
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
        // Passed through as given; nothing on this side checks or parses its syntax.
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
