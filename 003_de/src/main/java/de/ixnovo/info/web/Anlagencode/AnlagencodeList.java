/*
 * Wraps the records that a readMultiple call returns.
 */
package de.ixnovo.info.web.Anlagencode;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anlagencode_List", propOrder = {
    "anlagencode"
})
public class AnlagencodeList {

    @XmlElement(name = "Anlagencode", required = true)
    protected List<Anlagencode> anlagencode;

    // Creates the list on first access and returns the same list each time, so callers add to it
    // directly. It never returns null, and a reply with no records gives an empty list.
    public List<Anlagencode> getAnlagencode() {
        if (anlagencode == null) {
            anlagencode = new ArrayList<>();
        }
        return this.anlagencode;
    }

}
