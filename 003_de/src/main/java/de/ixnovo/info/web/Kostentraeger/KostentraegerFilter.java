package de.ixnovo.info.web.Kostentraeger;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für Kostentraeger_Filter complex type.
 * <p>
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 *
 * <pre>
 * &lt;complexType name="Kostentraeger_Filter">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Field" type="{urn:microsoft-dynamics-schemas/page/kostentraeger}Kostentraeger_Fields"/>
 *         &lt;element name="Criteria" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Kostentraeger_Filter", propOrder = {
    "field",
    "criteria"
})
public class KostentraegerFilter {

    // Both elements are required, so a filter needs a field and a criteria string before it is
    // sent.
    @XmlElement(name = "Field", required = true)
    @XmlSchemaType(name = "string")
    protected KostentraegerFields field;
    // The criteria string is passed to the service as is; its syntax is not checked here.
    @XmlElement(name = "Criteria", required = true)
    protected String criteria;

    /**
     * Ruft den Wert der field-Eigenschaft ab.
     */
    public KostentraegerFields getField() {
        return field;
    }

    /**
     * Legt den Wert der field-Eigenschaft fest.
     */
    public void setField(KostentraegerFields value) {
        this.field = value;
    }

    /**
     * Ruft den Wert der criteria-Eigenschaft ab.
     */
    public String getCriteria() {
        return criteria;
    }

    /**
     * Legt den Wert der criteria-Eigenschaft fest.
     */
    public void setCriteria(String value) {
        this.criteria = value;
    }

}
