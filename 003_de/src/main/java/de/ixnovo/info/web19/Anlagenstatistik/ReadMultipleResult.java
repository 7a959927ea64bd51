package de.ixnovo.info.web19.Anlagenstatistik;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Response wrapper for readMultiple; the inner element has the same name as the root,
 * ReadMultiple_Result, as the port's WebResult requires.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "readMultipleResult"
})
@XmlRootElement(name = "ReadMultiple_Result")
public class ReadMultipleResult {

    // Null when the response has no inner element; the list holds the records of one page of the
    // result set.
    @XmlElement(name = "ReadMultiple_Result")
    protected AnlagenstatistikList readMultipleResult;

    /**
     * Ruft den Wert der readMultipleResult-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link AnlagenstatistikList }
     *     
     */
    public AnlagenstatistikList getReadMultipleResult() {
        return readMultipleResult;
    }

    /**
     * Legt den Wert der readMultipleResult-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link AnlagenstatistikList }
     *     
     */
    public void setReadMultipleResult(AnlagenstatistikList value) {
        this.readMultipleResult = value;
    }

}
