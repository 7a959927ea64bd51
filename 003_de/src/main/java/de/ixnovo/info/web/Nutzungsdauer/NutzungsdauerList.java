package de.ixnovo.info.web.Nutzungsdauer;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java-Klasse f√ºr Nutzungsdauer_List complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>{@code
 * <complexType name="Nutzungsdauer_List">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="Nutzungsdauer" type="{urn:microsoft-dynamics-schemas/page/nutzungsdauer}Nutzungsdauer" maxOccurs="unbounded"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * }</pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Nutzungsdauer_List", propOrder = {
    "nutzungsdauer"
})
public class NutzungsdauerList {

    // The schema needs at least one entry, but an unmarshalled or newly built list may still be
    // empty here.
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
        // Created lazily, so the getter never returns null and callers can add to it directly.
        if (nutzungsdauer == null) {
            nutzungsdauer = new ArrayList<Nutzungsdauer>();
        }
        // This returns the live list itself, not a copy; changes to it show up in what gets
        // marshalled.
        return this.nutzungsdauer;
    }

}
