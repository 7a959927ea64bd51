package de.ixnovo.dia3.web.AssetService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java-Klasse für ArrayOfAsset complex type.
 *
 * <pre>
 * &lt;complexType name="ArrayOfAsset">
 *   &lt;sequence>
 *     &lt;element name="Asset" type="{http://diamant-software/webservices/}Asset" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfAsset", propOrder = {
    "asset"
})
public class ArrayOfAsset {

    @XmlElement(name = "Asset", nillable = true)
    protected List<Asset> asset;

    /**
     * Gets the value of the asset property: the live list, created on first access.
     */
    public List<Asset> getAsset() {
        if (asset == null) {
            asset = new ArrayList<>();
        }
        return this.asset;
    }

}
