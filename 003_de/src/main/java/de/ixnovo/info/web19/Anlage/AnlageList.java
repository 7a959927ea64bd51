package de.ixnovo.info.web19.Anlage;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java-Klasse für Anlage_List complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="Anlage_List">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Anlage" type="{urn:microsoft-dynamics-schemas/page/anlage}Anlage" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anlage_List", propOrder = {
    "anlage"
})
public class AnlageList {

    // The schema requires at least one Anlage element here (maxOccurs unbounded, no minOccurs 0).
    // An empty list therefore does not satisfy the schema.
    @XmlElement(name = "Anlage", required = true)
    protected List<Anlage> anlage;

    /**
     * Gets the value of the anlage property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the anlage property.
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
     * 
     * 
     */
    public List<Anlage> getAnlage() {
        // The list is created lazily on first access, so this getter never returns null, even when
        // the XML had no entries.
        if (anlage == null) {
            anlage = new ArrayList<Anlage>();
        }
        return this.anlage;
    }

}
