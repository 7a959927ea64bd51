/*
 * Wraps the reply to ReadByRecId, holding one OPSachposten.
 */
package de.ixnovo.info.web19.OPSachposten;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "opSachposten"
})
@XmlRootElement(name = "ReadByRecId_Result")
public class ReadByRecIdResult {

    // Not required, so the element may be absent and the getter then returns null; check before
    // use.
    @XmlElement(name = "OPSachposten")
    protected OPSachposten opSachposten;

    public OPSachposten getOPSachposten() {
        return opSachposten;
    }

    public void setOPSachposten(OPSachposten value) {
        this.opSachposten = value;
    }

}
