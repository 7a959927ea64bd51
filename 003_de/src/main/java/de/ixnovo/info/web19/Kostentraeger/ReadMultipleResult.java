/*
 * Response wrapper for ReadMultiple: the root and its single child are both named
 * ReadMultiple_Result, and the child holds the returned KostentraegerList.
 */
package de.ixnovo.info.web19.Kostentraeger;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "readMultipleResult"
})
@XmlRootElement(name = "ReadMultiple_Result")
public class ReadMultipleResult {

    // Null when the response has no list element; the list inside is created lazily by
    // KostentraegerList itself.
    @XmlElement(name = "ReadMultiple_Result")
    protected KostentraegerList readMultipleResult;

    public KostentraegerList getReadMultipleResult() {
        return readMultipleResult;
    }

    public void setReadMultipleResult(KostentraegerList value) {
        this.readMultipleResult = value;
    }

}
