package de.ixnovo.info.web19.Nutzungsdauer;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for Nutzungsdauer_List complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Nutzungsdauer_List">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Nutzungsdauer" type="{urn:microsoft-dynamics-schemas/page/nutzungsdauer}Nutzungsdauer" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Nutzungsdauer_List", propOrder = {
    "nutzungsdauer"
})
public class NutzungsdauerList {

    // The schema needs at least one entry, but the list can be empty in Java; an empty list
    // serialises with no Nutzungsdauer elements.
    @XmlElement(name = "Nutzungsdauer", required = true)
    protected List<Nutzungsdauer> nutzungsdauer;

    /**
     * Gets the value of the nutzungsdauer property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the nutzungsdauer property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getNutzungsdauer().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Nutzungsdauer }
     * 
     * 
     */
    public List<Nutzungsdauer> getNutzungsdauer() {
        // The list is created lazily on first access, so this getter never returns null and
        // callers add items straight into the live list.
        if (nutzungsdauer == null) {
            nutzungsdauer = new ArrayList<>();
        }
        return this.nutzungsdauer;
    }

}
