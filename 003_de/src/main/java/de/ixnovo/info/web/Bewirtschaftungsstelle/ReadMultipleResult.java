package de.ixnovo.info.web.Bewirtschaftungsstelle;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The root element and its child both use the name ReadMultiple_Result, matching the WebResult and
 * ResponseWrapper of readMultiple.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "readMultipleResult"
})
@XmlRootElement(name = "ReadMultiple_Result")
public class ReadMultipleResult {

    // The child is optional, so this field may be null rather than an empty list.
    @XmlElement(name = "ReadMultiple_Result")
    protected BewirtschaftungsstelleList readMultipleResult;

    /**
     * Gets the value of the readMultipleResult property.
     *
     * @return
     *     possible object is {@link BewirtschaftungsstelleList }
     *
     */
    public BewirtschaftungsstelleList getReadMultipleResult() {
        return readMultipleResult;
    }

    /**
     * Sets the value of the readMultipleResult property.
     *
     * @param value
     *     allowed object is {@link BewirtschaftungsstelleList }
     *
     */
    public void setReadMultipleResult(BewirtschaftungsstelleList value) {
        this.readMultipleResult = value;
    }

}
