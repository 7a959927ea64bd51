package de.ixnovo.info.web19.Sachkontenuebersicht;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for the repeated Sachkontenuebersicht elements of a ReadMultiple result.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Sachkontenuebersicht_List", propOrder = {
        "sachkontenuebersicht"
})
public class SachkontenuebersichtList {

    // Required in the schema, yet stays null until the getter is first called or unmarshalling
    // fills it.
    @XmlElement(name = "Sachkontenuebersicht", required = true)
    protected List<Sachkontenuebersicht> sachkontenuebersicht;

    /**
     * Gets the value of the sachkontenuebersicht property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the sachkontenuebersicht property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSachkontenuebersicht().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Sachkontenuebersicht }
     * 
     * 
     */
    public List<Sachkontenuebersicht> getSachkontenuebersicht() {
        // Created on first access, so callers never get null; an empty result shows as an empty
        // list, and changes to it change this object.
        if (sachkontenuebersicht == null) {
            sachkontenuebersicht = new ArrayList<Sachkontenuebersicht>();
        }
        return this.sachkontenuebersicht;
    }

}
