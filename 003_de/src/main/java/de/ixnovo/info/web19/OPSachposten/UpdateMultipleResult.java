/*
 * Wraps the reply to UpdateMultiple as a single required OPSachpostenList element.
 */
package de.ixnovo.info.web19.OPSachposten;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "opSachpostenList"
})
@XmlRootElement(name = "UpdateMultiple_Result")
public class UpdateMultipleResult {

    // Required only describes the schema; JAXB does not validate by default, so a reply without it
    // leaves the field null.
    @XmlElement(name = "OPSachposten_List", required = true)
    protected OPSachpostenList opSachpostenList;

    public OPSachpostenList getOPSachpostenList() {
        return opSachpostenList;
    }

    public void setOPSachpostenList(OPSachpostenList value) {
        this.opSachpostenList = value;
    }

}
