package de.ixnovo.info.web19.Anlagenstandort;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java-Klasse für Anlagenstandort_List complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * {@code
 * <complexType name="Anlagenstandort_List">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="Anlagenstandort" type="{urn:microsoft-dynamics-schemas/page/anlagenstandort}Anlagenstandort" maxOccurs="unbounded"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * }
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anlagenstandort_List", propOrder = {
    "anlagenstandort"
})
public class AnlagenstandortList {

    // Required by the schema and unbounded, so a list holds one or more entries when the XML is
    // valid.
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
     * @return
     *     The value of the anlagenstandort property.
     */
    public List<Anlagenstandort> getAnlagenstandort() {
        // The list is created lazily, so callers never get null and can add to the result
        // directly.
        if (anlagenstandort == null) {
            anlagenstandort = new ArrayList<>();
        }
        // This is the live backing list; changes made to it are marshalled, and no setter exists.
        return this.anlagenstandort;
    }

}
