package de.ixnovo.info.web.AnlageCreate;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Request wrapper for Create. With FIELD access, JAXB binds the fields directly, so the getters
 * and setters play no part in XML mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "anlageCreate"
})
@XmlRootElement(name = "Create")
public class Create {

    // required only marks the element as mandatory in the schema, and a null value is still
    // allowed in Java.
    @XmlElement(name = "AnlageCreate", required = true)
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
