package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java-Klasse für ArrayOfCCeCObAssociatedSBU complex type.
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfCCeCObAssociatedSBU">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="CCeCObAssociatedSBU" type="{http://diamant-software/webservices/}CCeCObAssociatedSBU" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfCCeCObAssociatedSBU", propOrder = {
    "cCeCObAssociatedSBU"
})
public class ArrayOfCCeCObAssociatedSBU {

    // The field name starts lower case "cCe…", and propOrder must use exactly this spelling. The
    // getter's capital C comes from the bean-naming rule.
    @XmlElement(name = "CCeCObAssociatedSBU", nillable = true)
    protected List<CCeCObAssociatedSBU> cCeCObAssociatedSBU;

    /**
     * Gets the value of the cCeCObAssociatedSBU property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the cCeCObAssociatedSBU property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCCeCObAssociatedSBU().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CCeCObAssociatedSBU }
     * 
     * 
     */
    public List<CCeCObAssociatedSBU> getCCeCObAssociatedSBU() {
        // Never returns null. A missing element and an empty list are indistinguishable after this
        // lazy creation.
        if (cCeCObAssociatedSBU == null) {
            cCeCObAssociatedSBU = new ArrayList<CCeCObAssociatedSBU>();
        }
        // Returns the live list. Changes to it are what get marshalled.
        return this.cCeCObAssociatedSBU;
    }

}
