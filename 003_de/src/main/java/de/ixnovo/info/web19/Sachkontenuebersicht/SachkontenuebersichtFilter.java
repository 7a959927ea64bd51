package de.ixnovo.info.web19.Sachkontenuebersicht;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * One filter pairs one field with one criteria string; both elements are required by the schema
 * and are written in the order field, then criteria.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Sachkontenuebersicht_Filter", propOrder = {
        "field",
                "criteria"
})
public class SachkontenuebersichtFilter {

    @XmlElement(name = "Field", required = true)
    @XmlSchemaType(name = "string")
    protected SachkontenuebersichtFields field;
    // Criteria is sent as raw text; this class neither checks nor escapes any filter syntax beyond
    // ordinary XML escaping.
    @XmlElement(name = "Criteria", required = true)
    protected String criteria;

    /**
     * Ruft den Wert der field-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link SachkontenuebersichtFields }
     *     
     */
    public SachkontenuebersichtFields getField() {
        return field;
    }

    /**
     * Legt den Wert der field-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link SachkontenuebersichtFields }
     *     
     */
    public void setField(SachkontenuebersichtFields value) {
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
