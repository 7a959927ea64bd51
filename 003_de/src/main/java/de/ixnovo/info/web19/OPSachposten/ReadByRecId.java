/*
 * Carries the request to read a single OPSachposten record by its record id, scoped by a Sachkonto
 * value; both elements are required and are marshalled Sachkonto first.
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
    "recId"
})
@XmlRootElement(name = "ReadByRecId")
public class ReadByRecId {

    @XmlElement(name = "Sachkonto", required = true)
    protected String sachkonto;
    // With no name given, the XML element takes the field name recId.
    @XmlElement(required = true)
    protected String recId;

    public String getSachkonto() {
        return sachkonto;
    }

    public void setSachkonto(String value) {
        this.sachkonto = value;
    }

    public String getRecId() {
        return recId;
    }

    public void setRecId(String value) {
        this.recId = value;
    }

}
