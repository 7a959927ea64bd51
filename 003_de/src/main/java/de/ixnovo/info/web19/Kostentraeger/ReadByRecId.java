/*
 * Request wrapper for ReadByRecId, holding the record id that readByRecId sends.
 */
package de.ixnovo.info.web19.Kostentraeger;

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

    // No name is given, so the element name defaults to the field name recId, which is lower case
    // unlike the other elements.
    @XmlElement(required = true)
    protected String recId;

    public String getRecId() {
        return recId;
    }

    public void setRecId(String value) {
        this.recId = value;
    }

}
