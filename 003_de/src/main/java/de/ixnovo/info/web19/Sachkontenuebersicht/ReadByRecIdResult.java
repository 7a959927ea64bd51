package de.ixnovo.info.web19.Sachkontenuebersicht;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Response for ReadByRecId; the record sits in a child element named Sachkontenuebersicht.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "sachkontenuebersicht"
})
@XmlRootElement(name = "ReadByRecId_Result")
public class ReadByRecIdResult {

    // Left null when the response carries no Sachkontenuebersicht element, so callers must check
    // before use.
    @XmlElement(name = "Sachkontenuebersicht")
    protected Sachkontenuebersicht sachkontenuebersicht;

    /**
     * Ruft den Wert der sachkontenuebersicht-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Sachkontenuebersicht }
     *     
     */
    public Sachkontenuebersicht getSachkontenuebersicht() {
        return sachkontenuebersicht;
    }

    /**
     * Legt den Wert der sachkontenuebersicht-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Sachkontenuebersicht }
     *     
     */
    public void setSachkontenuebersicht(Sachkontenuebersicht value) {
        this.sachkontenuebersicht = value;
    }

}
