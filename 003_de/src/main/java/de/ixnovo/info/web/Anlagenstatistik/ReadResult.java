package de.ixnovo.info.web.Anlagenstatistik;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Anlagenstatistik" type="{urn:microsoft-dynamics-schemas/page/anlagenstatistik}Anlagenstatistik" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "anlagenstatistik"
})
@XmlRootElement(name = "Read_Result")
public class ReadResult {

    // Optional in the schema; null when Read finds no record for the given number.
    @XmlElement(name = "Anlagenstatistik")
    protected Anlagenstatistik anlagenstatistik;

    /**
     * Gets the value of the anlagenstatistik property.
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
     * Sets the value of the anlagenstatistik property.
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
