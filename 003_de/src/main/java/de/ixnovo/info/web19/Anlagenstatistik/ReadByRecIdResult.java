package de.ixnovo.info.web19.Anlagenstatistik;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Response wrapper for readByRecId; the proxy unwraps it and returns only the contained
 * Anlagenstatistik.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "anlagenstatistik"
})
@XmlRootElement(name = "ReadByRecId_Result")
public class ReadByRecIdResult {

    // Null when the response carries no Anlagenstatistik element.
    @XmlElement(name = "Anlagenstatistik")
    protected Anlagenstatistik anlagenstatistik;

    /**
     * Ruft den Wert der anlagenstatistik-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Anlagenstatistik }
     *     
     */
    public Anlagenstatistik getAnlagenstatistik() {
        return anlagenstatistik;
    }

    /**
     * Legt den Wert der anlagenstatistik-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Anlagenstatistik }
     *     
     */
    public void setAnlagenstatistik(Anlagenstatistik value) {
        this.anlagenstatistik = value;
    }

}
