package de.ixnovo.info.web.AnlageCreate;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a sequence of AnlageCreate records under the schema type "AnlageCreate_List".
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnlageCreate_List", propOrder = {
    "anlageCreate"
})
public class AnlageCreateList {

        // Each list entry is written as its own repeated AnlageCreate element; the list starts out
        // null until first requested.
        @XmlElement(name = "AnlageCreate", required = true)
        protected List<AnlageCreate> anlageCreate;

        /**
         * Gets the value of the anlageCreate property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the Jakarta XML Binding object.
         * This is why there is not a <CODE>set</CODE> method for the anlageCreate property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getAnlageCreate().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link AnlageCreate }
         *
         *
         */
        public List<AnlageCreate> getAnlageCreate() {
            // Creates the list on first access, so callers always get a non-null list and can add
            // to it directly.
            if (anlageCreate == null) {
                anlageCreate = new ArrayList<>();
            }
            // Returns the live list itself; changes made by callers are what gets marshalled.
            return this.anlageCreate;
        }

    }
