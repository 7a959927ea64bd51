package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java-Klasse für ArrayOfCostRate complex type.
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfCostRate">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="CostRate" type="{http://diamant-software/webservices/}CostRate" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfCostRate", propOrder = {
    "costRate"
})
public class ArrayOfCostRate {

    // Because the element is nillable, null entries are allowed and round-trip as xsi:nil.
    @XmlElement(name = "CostRate", nillable = true)
    protected List<CostRate> costRate;

    /**
     * Gets the value of the costRate property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the costRate property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCostRate().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CostRate }
     * 
     * 
     */
    public List<CostRate> getCostRate() {
        // Lazy creation guarantees a non-null list. An absent element reads as empty.
        if (costRate == null) {
            costRate = new ArrayList<CostRate>();
        }
        // Returns the live list. Changes are marshalled, so no setter is needed.
        return this.costRate;
    }

}
