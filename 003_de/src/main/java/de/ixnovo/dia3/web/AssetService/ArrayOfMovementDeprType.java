package de.ixnovo.dia3.web.AssetService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents array of movement depreciation types.
 * 
 * <p>Java-Klasse für ArrayOfMovementDeprType complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfMovementDeprType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="MovementDeprType" type="{http://schemas.datacontract.org/2004/07/de.ixnovo.DASS3.Common.BO}MovementDeprType" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfMovementDeprType", propOrder = {
    "movementDeprType"
})
public class ArrayOfMovementDeprType {

    // Stays null until first access or unmarshalling; an entry may be nil, so the list can hold
    // nulls.
    @XmlElement(name = "MovementDeprType", nillable = true)
    protected List<MovementDeprType> movementDeprType;

    /**
     * Gets the value of the movementDeprType property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the Jakarta XML Binding object.
     * This is why there is not a <CODE>set</CODE> method for the movementDeprType property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMovementDeprType().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MovementDeprType }
     * 
     * 
     * @return
     *     The value of the movementDeprType property.
     */
    public List<MovementDeprType> getMovementDeprType() {
        // Created lazily, so the getter never returns null and callers add to the list directly.
        if (movementDeprType == null) {
            movementDeprType = new ArrayList<>();
        }
        return this.movementDeprType;
    }

}
