package de.ixnovo.info.web.Anlagenstandort;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Anlagenstandort" type="{urn:microsoft-dynamics-schemas/page/anlagenstandort}Anlagenstandort" minOccurs="0"/&gt;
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
    "anlagenstandort"
})
@XmlRootElement(name = "Read_Result")
public class ReadResult {

    // The schema has minOccurs 0; a read that finds nothing leaves this null.
    @XmlElement(name = "Anlagenstandort")
    protected Anlagenstandort anlagenstandort;

    /**
     * Gets the value of the anlagenstandort property.
     * 
     * @return
     *     possible object is
     *     {@link Anlagenstandort }
     *     
     */
    public Anlagenstandort getAnlagenstandort() {
        return anlagenstandort;
    }

    /**
     * Sets the value of the anlagenstandort property.
     * 
     * @param value
     *     allowed object is
     *     {@link Anlagenstandort }
     *     
     */
    public void setAnlagenstandort(Anlagenstandort value) {
        this.anlagenstandort = value;
    }

}
