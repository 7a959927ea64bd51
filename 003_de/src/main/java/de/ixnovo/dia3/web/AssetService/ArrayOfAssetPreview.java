package de.ixnovo.dia3.web.AssetService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents array of asset previews.
 * 
 * <p>Java-Klasse für ArrayOfAssetPreview complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfAssetPreview">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="AssetPreview" type="{http://schemas.datacontract.org/2004/07/de.ixnovo.DASS3.Common.BO}AssetPreview" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfAssetPreview", propOrder = {
    "assetPreview"
})
public class ArrayOfAssetPreview {

    // Stays null until first access or unmarshalling; an entry may be nil, so the list can hold
    // nulls.
    @XmlElement(name = "AssetPreview", nillable = true)
    protected List<AssetPreview> assetPreview;

    /**
     * Gets the value of the assetPreview property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the Jakarta XML Binding object.
     * This is why there is not a <CODE>set</CODE> method for the assetPreview property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAssetPreview().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AssetPreview }
     * 
     * 
     * @return
     *     The value of the assetPreview property.
     */
    public List<AssetPreview> getAssetPreview() {
        // Created lazily, so the getter never returns null and callers add to the list directly.
        if (assetPreview == null) {
            assetPreview = new ArrayList<>();
        }
        return this.assetPreview;
    }

}
