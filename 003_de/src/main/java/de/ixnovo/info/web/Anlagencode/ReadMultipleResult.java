/*
 * Response body of the ReadMultiple operation; its single AnlagencodeList child becomes the return
 * value of readMultiple.
 */
package de.ixnovo.info.web.Anlagencode;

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

    // This element has the same name, ReadMultiple_Result, as the root element, so the list sits
    // one level inside a wrapper of that name.
    @XmlElement(name = "ReadMultiple_Result")
    protected AnlagencodeList readMultipleResult;

    public AnlagencodeList getReadMultipleResult() {
        return readMultipleResult;
    }

    public void setReadMultipleResult(AnlagencodeList value) {
        this.readMultipleResult = value;
    }

}
