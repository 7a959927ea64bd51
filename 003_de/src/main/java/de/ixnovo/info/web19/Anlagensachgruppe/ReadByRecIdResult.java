package de.ixnovo.info.web19.Anlagensachgruppe;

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
 *         <element ref="{urn:microsoft-dynamics-schemas/page/anlagensachgruppe}Anlagensachgruppe"/>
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
    "anlagensachgruppe"
})
@XmlRootElement(name = "ReadByRecId_Result")
public class ReadByRecIdResult {

    // Not required, so this is null when the response holds no record.
    @XmlElement(name = "Anlagensachgruppe")
    protected Anlagensachgruppe anlagensachgruppe;

    /**
     * Gets the value of the anlagensachgruppe property.
     *
     * @return
     *     possible object is
     *     {@link Anlagensachgruppe }
     *
     */
    public Anlagensachgruppe getAnlagensachgruppe() {
        return anlagensachgruppe;
    }

    /**
     * Sets the value of the anlagensachgruppe property.
     *
     * @param value
     *     allowed object is
     *     {@link Anlagensachgruppe }
     *
     */
    public void setAnlagensachgruppe(Anlagensachgruppe value) {
        // The reference is stored as given, not copied.
        this.anlagensachgruppe = value;
    }

}
