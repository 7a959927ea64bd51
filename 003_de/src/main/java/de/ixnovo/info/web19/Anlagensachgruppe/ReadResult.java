package de.ixnovo.info.web19.Anlagensachgruppe;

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
 *         <element name="Anlagensachgruppe" type="{urn:microsoft-dynamics-schemas/page/anlagensachgruppe}Anlagensachgruppe" minOccurs="0"/>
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
    "anlagensachgruppe"
})
@XmlRootElement(name = "Read_Result")
public class ReadResult {

    // The schema marks this minOccurs="0", so a response without the element leaves the field
    // null.
    @XmlElement(name = "Anlagensachgruppe")
    protected Anlagensachgruppe anlagensachgruppe;

    /**
     * Ruft den Wert der anlagensachgruppe-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Anlagensachgruppe }
     *     
     */
    public Anlagensachgruppe getAnlagensachgruppe() {
        // Null means the response held no record; callers must check before use.
        return anlagensachgruppe;
    }

    /**
     * Legt den Wert der anlagensachgruppe-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Anlagensachgruppe }
     *     
     */
    public void setAnlagensachgruppe(Anlagensachgruppe value) {
        // Passing null leaves the element out of the marshalled XML.
        this.anlagensachgruppe = value;
    }

}
