package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java-Klasse für ArrayOfRefValueProportion complex type.
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfRefValueProportion">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="RefValueProportion" type="{http://diamant-software/webservices/}RefValueProportion" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfRefValueProportion", propOrder = {
    "refValueProportion"
})
public class ArrayOfRefValueProportion {

    // nillable=true lets null RefValueProportion entries be sent and received as xsi:nil.
    @XmlElement(name = "RefValueProportion", nillable = true)
    protected List<RefValueProportion> refValueProportion;

    /**
     * Gets the value of the refValueProportion property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the refValueProportion property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRefValueProportion().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link RefValueProportion }
     * 
     * 
     */
    public List<RefValueProportion> getRefValueProportion() {
        // Creates the list the first time it is read, so the result is never null. Missing and
        // empty cannot be told apart.
        if (refValueProportion == null) {
            refValueProportion = new ArrayList<RefValueProportion>();
        }
        // Returns the backing list itself. Adding to it is how entries are supplied.
        return this.refValueProportion;
    }

}
