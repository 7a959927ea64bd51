/*
 * Wraps the records returned by ReadMultiple as a sequence of repeated Kostentraeger elements.
 */
package de.ixnovo.info.web19.Kostentraeger;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Kostentraeger_List", propOrder = {
    "kostentraeger"
})
public class KostentraegerList {

    @XmlElement(name = "Kostentraeger", required = true)
    protected List<Kostentraeger> kostentraeger;

    // Creates the list lazily on the first call and returns the live list, so callers add records
    // through it. There is no setter, and every later call returns that same instance.
    public List<Kostentraeger> getKostentraeger() {
        if (kostentraeger == null) {
            kostentraeger = new ArrayList<Kostentraeger>();
        }
        return this.kostentraeger;
    }

}
