package de.ixnovo.info.web19.Nutzungsdauer;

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
 *         &lt;element name="Nutzungsdauer" type="{urn:microsoft-dynamics-schemas/page/nutzungsdauer}Nutzungsdauer" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "nutzungsdauer"
})
@XmlRootElement(name = "ReadByRecId_Result")
public class ReadByRecIdResult {

    // The schema makes this optional, so a lookup that finds nothing can leave it null and callers
    // must check for that.
    @XmlElement(name = "Nutzungsdauer")
    protected Nutzungsdauer nutzungsdauer;

    /**
     * Gets the value of the nutzungsdauer property.
     * 
     * @return
     *     possible object is
     *     {@link Nutzungsdauer }
     *     
     */
    public Nutzungsdauer getNutzungsdauer() {
        return nutzungsdauer;
    }

    /**
     * Sets the value of the nutzungsdauer property.
     * 
     * @param value
     *     allowed object is
     *     {@link Nutzungsdauer }
     *     
     */
    public void setNutzungsdauer(Nutzungsdauer value) {
        this.nutzungsdauer = value;
    }

}
