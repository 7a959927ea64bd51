/*
 * Request body of the ReadByRecId operation, holding the recId string passed to readByRecId.
 */
package de.ixnovo.info.web.Anlagencode;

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

    // No name is given, so the element takes the field name recId, which matches the WebParam name
    // on readByRecId.
    @XmlElement(required = true)
    protected String recId;

    public String getRecId() {
        return recId;
    }

    public void setRecId(String value) {
        this.recId = value;
    }

}
