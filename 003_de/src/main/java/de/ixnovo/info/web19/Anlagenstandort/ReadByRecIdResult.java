package de.ixnovo.info.web19.Anlagenstandort;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für anonymous complex type</p>
 * 
 * <pre>
 * {@code
 * <complexType>
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="Anlagenstandort" type="{urn:microsoft-dynamics-schemas/page/anlagenstandort}Anlagenstandort" minOccurs="0"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * }
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "anlagenstandort"
})
@XmlRootElement(name = "ReadByRecId_Result")
public class ReadByRecIdResult {

    // The schema marks this minOccurs="0", so a missing record unmarshals as null.
    @XmlElement(name = "Anlagenstandort")
    protected Anlagenstandort anlagenstandort;

    /**
     * Ruft den Wert der anlagenstandort-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Anlagenstandort }
     *     
     */
    public Anlagenstandort getAnlagenstandort() {
        // Null means no record was found for the recId; callers must check before use.
        return anlagenstandort;
    }

    /**
     * Legt den Wert der anlagenstandort-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Anlagenstandort }
     *     
     */
    public void setAnlagenstandort(Anlagenstandort value) {
        // Passing null leaves the element out when marshalling.
        this.anlagenstandort = value;
    }

}
