package de.ixnovo.info.web19.Anlagenstatistik;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Response wrapper for read; the proxy returns only the contained Anlagenstatistik to the caller.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "anlagenstatistik"
})
@XmlRootElement(name = "Read_Result")
public class ReadResult {

    // Null when the response contains no Anlagenstatistik element.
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
