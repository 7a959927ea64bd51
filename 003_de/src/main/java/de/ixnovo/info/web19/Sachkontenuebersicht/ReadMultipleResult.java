package de.ixnovo.info.web19.Sachkontenuebersicht;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Response for ReadMultiple; like IsUpdated_Result, the root and its child share the name
 * ReadMultiple_Result.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "readMultipleResult"
})
@XmlRootElement(name = "ReadMultiple_Result")
public class ReadMultipleResult {

    // Null when the response has no result element; when it is present, the records are inside the
    // list wrapper.
    @XmlElement(name = "ReadMultiple_Result")
    protected SachkontenuebersichtList readMultipleResult;

    /**
     * Ruft den Wert der readMultipleResult-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link SachkontenuebersichtList }
     *     
     */
    public SachkontenuebersichtList getReadMultipleResult() {
        return readMultipleResult;
    }

    /**
     * Legt den Wert der readMultipleResult-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link SachkontenuebersichtList }
     *     
     */
    public void setReadMultipleResult(SachkontenuebersichtList value) {
        this.readMultipleResult = value;
    }

}
