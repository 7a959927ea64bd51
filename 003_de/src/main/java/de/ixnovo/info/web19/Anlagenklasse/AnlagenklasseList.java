package de.ixnovo.info.web19.Anlagenklasse;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for Anlagenklasse_List complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Anlagenklasse_List">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Anlagenklasse" type="{urn:microsoft-dynamics-schemas/page/anlagenklasse}Anlagenklasse" maxOccurs="unbounded" minOccurs="0"/>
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
        // The list is created lazily, so this getter never returns null. An absent or empty
        // element both show up as an empty list.
        if (anlagenklasse == null) {
            anlagenklasse = new ArrayList<Anlagenklasse>();
        }
        // This returns the live list rather than a copy, so adding to it changes what gets
        // marshalled.
        return this.anlagenklasse;
    }

}
