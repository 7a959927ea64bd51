package de.ixnovo.info.web19.Anlagenstatistik;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Anonymous request wrapper for AnlagenstatistikPort.readByRecId.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "recId"
})
@XmlRootElement(name = "ReadByRecId")
public class ReadByRecId {

    // No name is given, so the element name defaults to the field name recId, matching the
    // WebParam name in the port interface.
    @XmlElement(required = true)
    protected String recId;

    /**
     * Ruft den Wert der recId-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRecId() {
        return recId;
    }

    /**
     * Legt den Wert der recId-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRecId(String value) {
        this.recId = value;
    }

}
