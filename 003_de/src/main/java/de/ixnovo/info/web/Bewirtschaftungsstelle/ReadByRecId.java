/*
 * Request wrapper for the ReadByRecId operation, carrying the single record id the port method
 * receives.
 */
package de.ixnovo.info.web.Bewirtschaftungsstelle;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "recId"
})
@XmlRootElement(name = "ReadByRecId")
public class ReadByRecId {

    // No name is given, so the element is named recId after the field; the schema marks it
    // required.
    @XmlElement(required = true)
    protected String recId;

    /**
     * Gets the value of the recId property.
     *
     */
    public String getRecId() {
        return recId;
    }

    /**
     * Sets the value of the recId property.
     *
     */
    public void setRecId(String value) {
        this.recId = value;
    }

}
