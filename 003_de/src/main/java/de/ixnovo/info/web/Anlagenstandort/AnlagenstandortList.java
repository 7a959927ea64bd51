package de.ixnovo.info.web.Anlagenstandort;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java-class for Anlagenstandort_List complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Anlagenstandort_List"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Anlagenstandort" type="{urn:microsoft-dynamics-schemas/page/anlagenstandort}Anlagenstandort" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anlagenstandort_List", propOrder = {
    "anlagenstandort"
})
public class AnlagenstandortList {

    // The schema requires at least one Anlagenstandort element, but this field stays null until
    // the getter is called or unmarshalling adds items.
    @XmlElement(name = "Anlagenstandort", required = true)
    protected List<Anlagenstandort> anlagenstandort;

    /**
     * Gets the value of the anlagenstandort property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the anlagenstandort property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAnlagenstandort().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Anlagenstandort }
     * 
     * 
     */
    public List<Anlagenstandort> getAnlagenstandort() {
        // The list is created lazily, so callers never get null and can add items straight away;
        // an empty response then shows up as an empty list.
        if (anlagenstandort == null) {
            anlagenstandort = new ArrayList<Anlagenstandort>();
        }
        // This returns the live list, not a copy, and there is no setter, so all changes go
        // through this reference.
        return this.anlagenstandort;
    }

}
