package de.ixnovo.info.web19.Investition;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java-Klasse für Investition_List complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="Investition_List">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Investition" type="{urn:microsoft-dynamics-schemas/page/investition}Investition" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Investition_List", propOrder = {
    "investition"
})
public class InvestitionList {

    // The schema needs at least one Investition (maxOccurs unbounded, no minOccurs="0"), yet the
    // list is null until first accessed.
    @XmlElement(name = "Investition", required = true)
    protected List<Investition> investition;

    /**
     * Gets the value of the investition property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the investition property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getInvestition().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Investition }
     * 
     * 
     * @return
     *     The value of the investition property.
     */
    public List<Investition> getInvestition() {
        // Created lazily so callers never see null; an empty result simply gives an empty list.
        if (investition == null) {
            investition = new ArrayList<Investition>();
        }
        return this.investition;
    }

}
