package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java-Klasse für ArrayOfAddedField complex type.
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfAddedField">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="AddedField" type="{http://diamant-software/webservices/}AddedField" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfAddedField", propOrder = {
    "addedField"
})
public class ArrayOfAddedField {

    // nillable lets an entry be sent as an xsi:nil element, so the list may contain null items.
    @XmlElement(name = "AddedField", nillable = true)
    protected List<AddedField> addedField;

    /**
     * Gets the value of the addedField property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the addedField property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAddedField().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AddedField }
     * 
     * 
     */
    public List<AddedField> getAddedField() {
        // Lazy creation means the getter never returns null. An absent element and an empty list
        // both marshal with no AddedField entries.
        if (addedField == null) {
            addedField = new ArrayList<AddedField>();
        }
        // Returns the live list, not a copy. Callers add or remove entries through it, since there
        // is no setter.
        return this.addedField;
    }

}
