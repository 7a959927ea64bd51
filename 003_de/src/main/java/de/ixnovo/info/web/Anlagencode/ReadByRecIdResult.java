/*
 * Response body of the ReadByRecId operation; the proxy returns its single Anlagencode child as
 * the result of readByRecId.
 */
package de.ixnovo.info.web.Anlagencode;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "anlagencode"
})
@XmlRootElement(name = "ReadByRecId_Result")
public class ReadByRecIdResult {

    // Stays null when the reply holds no Anlagencode element, and readByRecId then returns null.
    @XmlElement(name = "Anlagencode")
    protected Anlagencode anlagencode;

    public Anlagencode getAnlagencode() {
        return anlagencode;
    }

    public void setAnlagencode(Anlagencode value) {
        this.anlagencode = value;
    }

}
