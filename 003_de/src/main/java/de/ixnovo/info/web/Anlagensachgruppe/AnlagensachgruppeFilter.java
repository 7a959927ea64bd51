package de.ixnovo.info.web.Anlagensachgruppe;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse f√ºr Anlagensachgruppe_Filter complex type.
 * <p>
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * <p>
 * <pre>
 * &lt;complexType name="Anlagensachgruppe_Filter">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Field" type="{urn:microsoft-dynamics-schemas/page/anlagensachgruppe}Anlagensachgruppe_Fields"/>
 *         &lt;element name="Criteria" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * <p>
 * <p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anlagensachgruppe_Filter", propOrder = {"field", "criteria"})
public class AnlagensachgruppeFilter {

    // Field and Criteria are both required, so a filter with either left null yields an element
    // the schema does not allow.
    @XmlElement(name = "Field", required = true)
    @XmlSchemaType(name = "string")
    protected AnlagensachgruppeFields field;
    // Criteria is a plain string sent as given; no syntax check happens on this side.
    @XmlElement(name = "Criteria", required = true)
    protected String criteria;

    /**
     * Ruft den Wert der field-Eigenschaft ab.
     *
     * @return possible object is
     * {@link AnlagensachgruppeFields }
     */
    public AnlagensachgruppeFields getField() {
        return field;
    }

    /**
     * Legt den Wert der field-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link AnlagensachgruppeFields }
     */
    public void setField(AnlagensachgruppeFields value) {
        this.field = value;
    }

    /**
     * Ruft den Wert der criteria-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCriteria() {
        return criteria;
    }

    /**
     * Legt den Wert der criteria-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCriteria(String value) {
        this.criteria = value;
    }

}
