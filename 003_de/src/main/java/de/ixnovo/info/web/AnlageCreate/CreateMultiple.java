package de.ixnovo.info.web.AnlageCreate;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Request wrapper for CreateMultiple. The single child element AnlageCreate_List carries all the
 * records.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "anlageCreateList"
})
@XmlRootElement(name = "CreateMultiple")
public class CreateMultiple {

    // The element name must match the INOUT parameter name AnlageCreate_List in AnlageCreatePort.
    @XmlElement(name = "AnlageCreate_List", required = true)
    protected AnlageCreateList anlageCreateList;

    /**
     * Gets the value of the anlageCreateList property.
     *
     * @return
     *     possible object is
     *     {@link AnlageCreateList }
     *
     */
    public AnlageCreateList getAnlageCreateList() {
        return anlageCreateList;
    }

    /**
     * Sets the value of the anlageCreateList property.
     *
     * @param value
     *     allowed object is
     *     {@link AnlageCreateList }
     *
     */
    public void setAnlageCreateList(AnlageCreateList value) {
        this.anlageCreateList = value;
    }

}
