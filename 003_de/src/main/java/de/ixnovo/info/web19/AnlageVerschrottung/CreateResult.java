package de.ixnovo.info.web19.AnlageVerschrottung;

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
 *         &lt;element name="AnlageVerschrottung" type="{urn:microsoft-dynamics-schemas/page/anlageverschrottung}AnlageVerschrottung"/>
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
    "anlageVerschrottung"
})
@XmlRootElement(name = "Create_Result")
public class CreateResult {

    // Carries the record as the service stored it; through the INOUT Holder it overwrites the
    // caller's object.
    @XmlElement(name = "AnlageVerschrottung", required = true)
    protected AnlageVerschrottung anlageVerschrottung;

    /**
     * Gets the value of the anlageVerschrottung property.
     * 
     * @return
     *     possible object is
     *     {@link AnlageVerschrottung }
     *     
     */
    public AnlageVerschrottung getAnlageVerschrottung() {
        // Null if the response element was absent, since this getter creates no default.
        return anlageVerschrottung;
    }

    /**
     * Sets the value of the anlageVerschrottung property.
     * 
     * @param value
     *     allowed object is
     *     {@link AnlageVerschrottung }
     *     
     */
    public void setAnlageVerschrottung(AnlageVerschrottung value) {
        this.anlageVerschrottung = value;
    }

}
