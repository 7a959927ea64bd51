package de.ixnovo.info.web.Anlage;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * One filter pairs a single field with a criteria string. Both elements are required in the
 * schema, but nothing here checks that they are set.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anlage_Filter", propOrder = {
        "field",
        "criteria"
})
public class AnlageFilter {

    // Bound as a schema string, so the element text must equal an AnlageFields value such as
    // "Anlagennr", not the constant name.
    @XmlElement(name = "Field", required = true)
    @XmlSchemaType(name = "string")
    protected AnlageFields field;
    // Passed through as raw text; this class does not parse or check its syntax.
    @XmlElement(name = "Criteria", required = true)
    protected String criteria;

    /**
     * Ruft den Wert der field-Eigenschaft ab.
     *
     * @return possible object is
     * {@link AnlageFields }
     */
    public AnlageFields getField() {
        return field;
    }

    /**
     * Legt den Wert der field-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link AnlageFields }
     */
    public void setField(AnlageFields value) {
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
