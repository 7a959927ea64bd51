/*
 * Holds one filter condition for a list query: which field to test and the criteria text to test
 * it with, marshalled in that order as Field then Criteria.
 */
package de.ixnovo.info.web.Bewirtschaftungsstelle;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Bewirtschaftungsstelle_Filter", propOrder = {
    "field",
    "criteria"
})
public class BewirtschaftungsstelleFilter {

    // Written as the enum's XML text, so CODE appears as "Code".
    @XmlElement(name = "Field", required = true)
    @XmlSchemaType(name = "string")
    protected BewirtschaftungsstelleFields field;
    // The schema marks it required, yet the setter accepts any string, including null.
    @XmlElement(name = "Criteria", required = true)
    protected String criteria;

    public BewirtschaftungsstelleFields getField() {
        return field;
    }

    public void setField(BewirtschaftungsstelleFields value) {
        this.field = value;
    }

    public String getCriteria() {
        return criteria;
    }

    public void setCriteria(String value) {
        this.criteria = value;
    }

}
