/*
 * Carries a request to update one OPSachposten record under a given Sachkonto; both elements are
 * required and go out Sachkonto first.
 */
package de.ixnovo.info.web19.OPSachposten;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "sachkonto",
    "opSachposten"
})
@XmlRootElement(name = "Update")
public class Update {

    @XmlElement(name = "Sachkonto", required = true)
    protected String sachkonto;
    // The explicit name gives the element the tag OPSachposten instead of the field name
    // opSachposten.
    @XmlElement(name = "OPSachposten", required = true)
    protected OPSachposten opSachposten;

    public String getSachkonto() {
        return sachkonto;
    }

    public void setSachkonto(String value) {
        this.sachkonto = value;
    }

    public OPSachposten getOPSachposten() {
        return opSachposten;
    }

    public void setOPSachposten(OPSachposten value) {
        this.opSachposten = value;
    }

}
