package de.ixnovo.info.web.AnlageCreate;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Response wrapper for CreateMultiple. Its content is written back into the caller's Holder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "anlageCreateList"
})
@XmlRootElement(name = "CreateMultiple_Result")
public class CreateMultipleResult {

    // The element name must match the request's AnlageCreate_List so that the INOUT parameter can
    // be mapped.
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
