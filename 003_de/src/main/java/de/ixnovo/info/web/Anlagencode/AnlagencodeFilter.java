/*
 * Pairs one AnlagencodeFields constant with a criteria string to form one entry of the filter list
 * passed to readMultiple.
 */
package de.ixnovo.info.web.Anlagencode;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anlagencode_Filter", propOrder = {
    "field",
    "criteria"
})
public class AnlagencodeFilter {

    // The enum is written as its XML string, so CODE goes out as "Code". required marks the
    // element as mandatory in the schema, but the setter still accepts null.
    @XmlElement(name = "Field", required = true)
    @XmlSchemaType(name = "string")
    protected AnlagencodeFields field;
    // The criteria string is passed unchanged as the element text, and this class does not parse
    // or check it.
    @XmlElement(name = "Criteria", required = true)
    protected String criteria;

    public AnlagencodeFields getField() {
        return field;
    }

    public void setField(AnlagencodeFields value) {
        this.field = value;
    }

    public String getCriteria() {
        return criteria;
    }

    public void setCriteria(String value) {
        this.criteria = value;
    }

}
