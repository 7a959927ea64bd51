package de.ixnovo.info.web19.Anlagenklasse;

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
 * <pre>{@code
 * <complexType>
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element ref="{urn:microsoft-dynamics-schemas/page/anlagenklasse}Anlagenklasse"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * }</pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "anlagenklasse"
})
@XmlRootElement(name = "Read_Result")
public class ReadResult {

    // This is left null when the response has no Anlagenklasse element, so callers must check for
    // null before using it.
    @XmlElement(name = "Anlagenklasse")
    protected Anlagenklasse anlagenklasse;

    /**
     * Gets the value of the anlagenklasse property.
     *
     * @return
     *     possible object is
     *     {@link Anlagenklasse }
     *
     */
    public Anlagenklasse getAnlagenklasse() {
        return anlagenklasse;
    }

    /**
     * Sets the value of the anlagenklasse property.
     *
     * @param value
     *     allowed object is
     *     {@link Anlagenklasse }
     *
     */
    public void setAnlagenklasse(Anlagenklasse value) {
        // The reference is stored as given, not copied.
        this.anlagenklasse = value;
    }

}
