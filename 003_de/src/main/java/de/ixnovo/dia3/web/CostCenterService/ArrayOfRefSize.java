package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java-Klasse für ArrayOfRefSize complex type.
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfRefSize">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="RefSize" type="{http://diamant-software/webservices/}RefSize" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfRefSize", propOrder = {
    "refSize"
})
public class ArrayOfRefSize {

    // Entries may be null because the element is nillable. Consumers must null-check each item.
    @XmlElement(name = "RefSize", nillable = true)
    protected List<RefSize> refSize;

    /**
     * Gets the value of the refSize property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the refSize property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRefSize().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link RefSize }
     * 
     * 
     */
    public List<RefSize> getRefSize() {
        // Never null after this check. An empty list produces no RefSize elements.
        if (refSize == null) {
            refSize = new ArrayList<RefSize>();
        }
        // The live list is returned, and edits go into this object directly.
        return this.refSize;
    }

}
