package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java-Klasse für ArrayOfBaseAssign complex type.
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfBaseAssign">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="BaseAssign" type="{http://diamant-software/webservices/}BaseAssign" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfBaseAssign", propOrder = {
    "baseAssign"
})
public class ArrayOfBaseAssign {

    // nillable=true means a nil BaseAssign element is read back as a null entry. Iterating code
    // must check each item.
    @XmlElement(name = "BaseAssign", nillable = true)
    protected List<BaseAssign> baseAssign;

    /**
     * Gets the value of the baseAssign property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the baseAssign property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBaseAssign().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link BaseAssign }
     * 
     * 
     */
    public List<BaseAssign> getBaseAssign() {
        // Creates the list on first access, so reading alone marks nothing and the result is never
        // null. An empty list writes no elements.
        if (baseAssign == null) {
            baseAssign = new ArrayList<BaseAssign>();
        }
        // The live backing list is returned. Edits go straight into this object.
        return this.baseAssign;
    }

}
