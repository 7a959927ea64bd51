package de.ixnovo.info.web19.Anlagencode;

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
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Anlagencode" type="{urn:microsoft-dynamics-schemas/page/anlagencode}Anlagencode" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "anlagencode"
})
@XmlRootElement(name = "ReadByRecId_Result")
public class ReadByRecIdResult {

    // The schema allows minOccurs 0 here, so this is null when the service returns no record.
    @XmlElement(name = "Anlagencode")
    protected Anlagencode anlagencode;

    /**
     * Gets the value of the anlagencode property.
     * 
     * @return
     *     possible object is
     *     {@link Anlagencode }
     *     
     */
    public Anlagencode getAnlagencode() {
        return anlagencode;
    }

    /**
     * Sets the value of the anlagencode property.
     * 
     * @param value
     *     allowed object is
     *     {@link Anlagencode }
     *     
     */
    public void setAnlagencode(Anlagencode value) {
        this.anlagencode = value;
    }

}
