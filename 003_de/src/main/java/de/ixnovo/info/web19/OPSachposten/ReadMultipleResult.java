/*
 * Wraps the reply to ReadMultiple, holding an OPSachpostenList.
 */
package de.ixnovo.info.web19.OPSachposten;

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

    // The child element reuses the root name ReadMultiple_Result; it is not required, so a reply
    // without it leaves the field null.
    @XmlElement(name = "ReadMultiple_Result")
    protected OPSachpostenList readMultipleResult;

    public OPSachpostenList getReadMultipleResult() {
        return readMultipleResult;
    }

    public void setReadMultipleResult(OPSachpostenList value) {
        this.readMultipleResult = value;
    }

}
