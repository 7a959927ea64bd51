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
@XmlRootElement(name = "ReadByRecId_Result")
public class ReadByRecIdResult {

    // Unlike the request wrappers this element is not required, so on unmarshalling it stays null
    // whenever the response carries no record.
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
        // The reference is stored as given, so later changes to the object show through this
        // wrapper.
        this.anlagenklasse = value;
    }

}
