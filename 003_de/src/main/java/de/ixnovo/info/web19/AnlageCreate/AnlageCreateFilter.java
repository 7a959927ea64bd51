/*
 * Pairs one AnlageCreateFields column with a criteria string, giving a filter condition for
 * AnlageCreate records; the criteria text is carried as given and not parsed here.
 */
package de.ixnovo.info.web19.AnlageCreate;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnlageCreate_Filter", propOrder = {
    "field",
    "criteria"
})
public class AnlageCreateFilter {

    @XmlElement(name = "Field", required = true)
    @XmlSchemaType(name = "string")
    protected AnlageCreateFields field;
    // required=true marks both elements as mandatory in the schema, but the setters still accept
    // null.
    @XmlElement(name = "Criteria", required = true)
    protected String criteria;

    public AnlageCreateFields getField() {
        return field;
    }

    public void setField(AnlageCreateFields value) {
        this.field = value;
    }

    public String getCriteria() {
        return criteria;
    }

    public void setCriteria(String value) {
        this.criteria = value;
    }

}
