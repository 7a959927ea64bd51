package de.ixnovo.info.web19.Bewirtschaftungsstelle;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java-Klasse für Bewirtschaftungsstelle_List complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>{@code
 * <complexType name="Bewirtschaftungsstelle_List">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="Bewirtschaftungsstelle" type="{urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle}Bewirtschaftungsstelle" maxOccurs="unbounded"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * }</pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Bewirtschaftungsstelle_List", propOrder = {
    "bewirtschaftungsstelle"
})
public class BewirtschaftungsstelleList {

    // This list starts as null and is only created on first access through the getter. The schema
    // needs at least one entry, because no minOccurs is given.
    @XmlElement(name = "Bewirtschaftungsstelle", required = true)
    protected List<Bewirtschaftungsstelle> bewirtschaftungsstelle;

    /**
     * Gets the value of the bewirtschaftungsstelle property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the bewirtschaftungsstelle property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBewirtschaftungsstelle().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Bewirtschaftungsstelle }
     * 
     * 
     */
    public List<Bewirtschaftungsstelle> getBewirtschaftungsstelle() {
        // Creating the list lazily means callers always get a usable list, never null, even when
        // the XML held no entries. The returned list is the live field, so additions made through
        // it are marshalled.
        if (bewirtschaftungsstelle == null) {
            bewirtschaftungsstelle = new ArrayList<Bewirtschaftungsstelle>();
        }
        return this.bewirtschaftungsstelle;
    }

}
