package de.ixnovo.dia3.web.AssetService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents array of AssetCCe entries.
 * 
 * <p>Java-Klasse für ArrayOfAssetCCe complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfAssetCCe">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="AssetCCe" type="{http://schemas.datacontract.org/2004/07/de.ixnovo.DASS3.Common.BO}AssetCCe" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfAssetCCe", propOrder = {
    "assetCCe"
})
public class ArrayOfAssetCCe {

    // Stays null until first access or unmarshalling; an entry may be nil, so the list can hold
    // nulls.
    @XmlElement(name = "AssetCCe", nillable = true)
    protected List<AssetCCe> assetCCe;

    /**
     * Gets the value of the assetCCe property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the Jakarta XML Binding object.
     * This is why there is not a <CODE>set</CODE> method for the assetCCe property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAssetCCe().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AssetCCe }
     * 
     * 
     * @return
     *     The value of the assetCCe property.
     */
    public List<AssetCCe> getAssetCCe() {
        // Created lazily, so the getter never returns null and callers add to the list directly.
        if (assetCCe == null) {
            assetCCe = new ArrayList<>();
        }
        return this.assetCCe;
    }

}
