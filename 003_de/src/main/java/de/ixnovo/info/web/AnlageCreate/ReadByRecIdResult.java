package de.ixnovo.info.web.AnlageCreate;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Response wrapper for ReadByRecId. The element is not required, which is why readByRecId can
 * return null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "anlageCreate"
})
@XmlRootElement(name = "ReadByRecId_Result")
public class ReadByRecIdResult {

    @XmlElement(name = "AnlageCreate")
    protected AnlageCreate anlageCreate;

    /**
     * Gets the value of the anlageCreate property.
     *
     * @return
     *     possible object is
     *     {@link AnlageCreate }
     *
     */
    public AnlageCreate getAnlageCreate() {
        return anlageCreate;
    }

    /**
     * Sets the value of the anlageCreate property.
     *
     * @param value
     *     allowed object is
     *     {@link AnlageCreate }
     *
     */
    public void setAnlageCreate(AnlageCreate value) {
        this.anlageCreate = value;
    }

}
