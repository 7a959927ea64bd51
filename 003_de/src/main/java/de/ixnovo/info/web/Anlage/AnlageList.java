package de.ixnovo.info.web.Anlage;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java-Klasse fuer Anlage_List complex type.
 *
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 *
 * <pre>{@code
 * <complexType name="Anlage_List">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="Anlage" type="Anlage" maxOccurs="unbounded"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * }</pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anlage_List", propOrder = {
        "anlage"
})
public class AnlageList {

    // The schema requires at least one Anlage element, but an empty list here still marshals, just
    // with no elements.
    @XmlElement(name = "Anlage", required = true)
    protected List<Anlage> anlage;

    /**
     * Gets the value of the anlage property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a {@code set} method for the anlage property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAnlage().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Anlage }
     */
    public List<Anlage> getAnlage() {
        // Created lazily, so the getter never returns null, even after unmarshalling XML with no
        // Anlage elements.
        if (anlage == null) {
            anlage = new ArrayList<Anlage>();
        }
        // Returns the live list; changes made by callers go straight into this object.
        return this.anlage;
    }

}
