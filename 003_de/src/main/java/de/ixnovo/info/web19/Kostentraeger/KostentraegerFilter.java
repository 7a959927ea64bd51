/*
 * One filter condition for ReadMultiple, pairing a field from KostentraegerFields with a criteria
 * string, written as Field then Criteria.
 */
package de.ixnovo.info.web19.Kostentraeger;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Kostentraeger_Filter", propOrder = {
    "field",
    "criteria"
})
public class KostentraegerFilter {

    // Both elements are required by the schema, so field and criteria should be set before the
    // filter is passed to readMultiple.
    @XmlElement(name = "Field", required = true)
    @XmlSchemaType(name = "string")
    protected KostentraegerFields field;
    // The criteria text is passed through as is; this class imposes no syntax on it.
    @XmlElement(name = "Criteria", required = true)
    protected String criteria;

    public KostentraegerFields getField() {
        return field;
    }

    public void setField(KostentraegerFields value) {
        this.field = value;
    }

    public String getCriteria() {
        return criteria;
    }

    public void setCriteria(String value) {
        this.criteria = value;
    }

}
