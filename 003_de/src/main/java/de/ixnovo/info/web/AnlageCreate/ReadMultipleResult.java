package de.ixnovo.info.web.AnlageCreate;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Response wrapper for ReadMultiple. The child element reuses the root's name,
 * ReadMultiple_Result.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "readMultipleResult"
})
@XmlRootElement(name = "ReadMultiple_Result")
public class ReadMultipleResult {

    // Optional. A response with no records can leave this field null rather than holding an empty
    // list.
    @XmlElement(name = "ReadMultiple_Result")
    protected AnlageCreateList readMultipleResult;

    /**
     * Gets the value of the readMultipleResult property.
     *
     * @return
     *     possible object is
     *     {@link AnlageCreateList }
     *
     */
    public AnlageCreateList getReadMultipleResult() {
        return readMultipleResult;
    }

    /**
     * Sets the value of the readMultipleResult property.
     *
     * @param value
     *     allowed object is
     *     {@link AnlageCreateList }
     *
     */
    public void setReadMultipleResult(AnlageCreateList value) {
        this.readMultipleResult = value;
    }

}
