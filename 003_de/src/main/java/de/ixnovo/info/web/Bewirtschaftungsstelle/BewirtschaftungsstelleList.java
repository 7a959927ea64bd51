package de.ixnovo.info.web.Bewirtschaftungsstelle;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds zero or more records as repeated Bewirtschaftungsstelle elements with no wrapper element
 * around them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Bewirtschaftungsstelle_List", propOrder = {
    "bewirtschaftungsstelle"
})
public class BewirtschaftungsstelleList {

    @XmlElement(name = "Bewirtschaftungsstelle", required = true)
    protected List<Bewirtschaftungsstelle> bewirtschaftungsstelle;

    /**
     * Gets the value of the bewirtschaftungsstelle property.
     *
     * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the bewirtschaftungsstelle property.</p>
     *
     * <p> For example, to add a new item, do as follows:</p>
     * <pre>
     * getBewirtschaftungsstelle().add(newItem);
     * </pre>
     *
     *
     * <p> Objects of the following type(s) are allowed in the list {@link Bewirtschaftungsstelle }
     *
     *
     */
    public List<Bewirtschaftungsstelle> getBewirtschaftungsstelle() {
        // The list is created lazily, so an empty or absent result yields an empty list rather
        // than null. Callers can always iterate or add without a null check.
        if (bewirtschaftungsstelle == null) {
            bewirtschaftungsstelle = new ArrayList<>();
        }
        return this.bewirtschaftungsstelle;
    }

}
