/*
 * Wraps the reply to Update, holding the single required OPSachposten element.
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
@XmlRootElement(name = "Update_Result")
public class UpdateResult {

    // Uses the same element name as the OPSachposten field in Update, so one type serves both
    // request and reply.
    @XmlElement(name = "OPSachposten", required = true)
    protected OPSachposten opSachposten;

    public OPSachposten getOPSachposten() {
        return opSachposten;
    }

    public void setOPSachposten(OPSachposten value) {
        this.opSachposten = value;
    }

}
