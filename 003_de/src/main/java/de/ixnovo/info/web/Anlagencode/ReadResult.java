/*
 * Response body of the Read operation; the proxy hands back its one Anlagencode child from read.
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
@XmlRootElement(name = "Read_Result")
public class ReadResult {

    // Stays null when the reply has no Anlagencode element.
    @XmlElement(name = "Anlagencode")
    protected Anlagencode anlagencode;

    public Anlagencode getAnlagencode() {
        return anlagencode;
    }

    public void setAnlagencode(Anlagencode value) {
        this.anlagencode = value;
    }

}
