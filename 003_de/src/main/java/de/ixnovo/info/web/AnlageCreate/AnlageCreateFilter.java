package de.ixnovo.info.web.AnlageCreate;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Pairs one field name with a criteria string and is marshalled in the order field, then criteria.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnlageCreate_Filter", propOrder = {
    "field",
    "criteria"
})
public class AnlageCreateFilter {

        // Marked required in the schema, so a filter without a field does not satisfy the schema;
        // the Java setter itself still accepts null.
        @XmlElement(name = "Field", required = true)
        @XmlSchemaType(name = "string")
        protected AnlageCreateFields field;
        // Kept as free text; nothing in this class parses or checks the criteria syntax.
        @XmlElement(name = "Criteria", required = true)
        protected String criteria;

        /**
         * Gets the value of the field property.
         *
         * @return
         *     possible object is
         *     {@link AnlageCreateFields }
         *
         */
        public AnlageCreateFields getField() {
            return field;
        }

        /**
         * Sets the value of the field property.
         *
         * @param value
         *     allowed object is
         *     {@link AnlageCreateFields }
         *
         */
        public void setField(AnlageCreateFields value) {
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
