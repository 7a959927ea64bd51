package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java-Klasse für ArrayOfCaQuantity complex type.
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfCaQuantity">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="CaQuantity" type="{http://diamant-software/webservices/}CaQuantity" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfCaQuantity", propOrder = {
    "caQuantity"
})
public class ArrayOfCaQuantity {

    // Entries may be null, since the element is nillable and an xsi:nil entry arrives as null.
    @XmlElement(name = "CaQuantity", nillable = true)
    protected List<CaQuantity> caQuantity;

    /**
     * Gets the value of the caQuantity property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the caQuantity property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCaQuantity().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CaQuantity }
     * 
     * 
     */
    public List<CaQuantity> getCaQuantity() {
        // Lazily creates the list, so callers never see null. An empty list marshals no CaQuantity
        // elements.
        if (caQuantity == null) {
            caQuantity = new ArrayList<CaQuantity>();
        }
        // Returns the live list. Mutating it changes this object directly.
        return this.caQuantity;
    }

}
