package de.ixnovo.info.web.Anlage;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Response wrapper for ReadMultiple; the outer root and the inner element both use the name
 * "ReadMultiple_Result".
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "readMultipleResult"
})
@XmlRootElement(name = "ReadMultiple_Result")
public class ReadMultipleResult {

    // The inner element carries the list of assets; it may be absent, in which case the getter
    // returns null rather than an empty list.
    @XmlElement(name = "ReadMultiple_Result")
    protected AnlageList readMultipleResult;

    /**
     * Ruft den Wert der readMultipleResult-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link AnlageList }
     *     
     */
    public AnlageList getReadMultipleResult() {
        return readMultipleResult;
    }

    /**
     * Legt den Wert der readMultipleResult-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link AnlageList }
     *     
     */
    public void setReadMultipleResult(AnlageList value) {
        this.readMultipleResult = value;
    }

}
