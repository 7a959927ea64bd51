/*
 * Wraps a repeated sequence of AnlageCreate elements. JAXB fills the field directly, and Java code
 * adds or removes records through the live list from getAnlageCreate().
 */
package de.ixnovo.info.web19.AnlageCreate;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnlageCreate_List", propOrder = {
    "anlageCreate"
})
public class AnlageCreateList {

    @XmlElement(name = "AnlageCreate", required = true)
    protected List<AnlageCreate> anlageCreate;

    // Creates an empty ArrayList on first call when the field is null, so it never returns null.
    // There is no setter, so edits go through this list.
    public List<AnlageCreate> getAnlageCreate() {
        if (anlageCreate == null) {
            anlageCreate = new ArrayList<AnlageCreate>();
        }
        return this.anlageCreate;
    }

}
