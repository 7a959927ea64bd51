/*
 * Carries a request to update several records at once: a Sachkonto followed by an
 * OPSachpostenList, both required.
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
    "opSachpostenList"
})
@XmlRootElement(name = "UpdateMultiple")
public class UpdateMultiple {

    @XmlElement(name = "Sachkonto", required = true)
    protected String sachkonto;
    // The element name OPSachposten_List is set here, so renaming the Java field leaves the XML
    // unchanged, but changing this name does not.
    @XmlElement(name = "OPSachposten_List", required = true)
    protected OPSachpostenList opSachpostenList;

    public String getSachkonto() {
        return sachkonto;
    }

    public void setSachkonto(String value) {
        this.sachkonto = value;
    }

    public OPSachpostenList getOPSachpostenList() {
        return opSachpostenList;
    }

    public void setOPSachpostenList(OPSachpostenList value) {
        this.opSachpostenList = value;
    }

}
