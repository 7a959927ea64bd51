package de.ixnovo.info.web.Anlagenklasse;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java-Klasse für Anlagenklasse_List complex type.
 * 
 * <p>Das folgende Schemafragment spezifiziert den erwarteten Content, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="Anlagenklasse_List">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Anlagenklasse" type="{urn:microsoft-dynamics-schemas/page/anlagenklasse}Anlagenklasse" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anlagenklasse_List", propOrder = {
    "anlagenklasse"
})
public class AnlagenklasseList {

    // Declared unbounded in the schema, and it may be absent until first read. Anything outside
    // this class must not assume the field is non-null.
    @XmlElement(name = "Anlagenklasse", required = true)
    protected List<Anlagenklasse> anlagenklasse;

    /**
     * Gets the value of the anlagenklasse property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the anlagenklasse property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAnlagenklasse().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Anlagenklasse }
     * 
     * 
     */
    public List<Anlagenklasse> getAnlagenklasse() {
        // Creates the list lazily, so callers never get null and can add items directly. The
        // returned list is the field itself, so changes to it are what gets marshalled.
        if (anlagenklasse == null) {
            anlagenklasse = new ArrayList<Anlagenklasse>();
        }
        return this.anlagenklasse;
    }

}
