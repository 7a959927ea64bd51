package de.ixnovo.info.web19.AnlageVerschrottung;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for AnlageVerschrottung_List complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AnlageVerschrottung_List">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="AnlageVerschrottung" type="{urn:microsoft-dynamics-schemas/page/anlageverschrottung}AnlageVerschrottung" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnlageVerschrottung_List", propOrder = {
    "anlageVerschrottung"
})
public class AnlageVerschrottungList {

    // Required with maxOccurs unbounded, so the schema expects at least one entry; an empty list
    // still marshals with no elements.
    @XmlElement(name = "AnlageVerschrottung", required = true)
    protected List<AnlageVerschrottung> anlageVerschrottung;

    /**
     * Gets the value of the anlageVerschrottung property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the anlageVerschrottung property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAnlageVerschrottung().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AnlageVerschrottung }
     * 
     * 
     */
    public List<AnlageVerschrottung> getAnlageVerschrottung() {
        // Lazy creation means callers never get null and can always add to the returned list; the
        // list is created on first access, not at construction.
        if (anlageVerschrottung == null) {
            anlageVerschrottung = new ArrayList<AnlageVerschrottung>();
        }
        // Returns the live list itself, so changes made by the caller are what gets marshalled.
        return this.anlageVerschrottung;
    }

}
