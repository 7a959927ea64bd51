package de.ixnovo.info.web19.Anlage;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für anonymous complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Anlage" type="{urn:microsoft-dynamics-schemas/page/anlage}Anlage" minOccurs="0"/>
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
    "anlage"
})
@XmlRootElement(name = "Read_Result")
public class ReadResult {

    // The element is optional (minOccurs 0), so after a Read this stays null when the service
    // returns no record.
    @XmlElement(name = "Anlage")
    protected Anlage anlage;

    /**
     * Ruft den Wert der anlage-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Anlage }
     *     
     */
    public Anlage getAnlage() {
        // A null return is possible and must be handled by the caller.
        return anlage;
    }

    /**
     * Legt den Wert der anlage-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Anlage }
     *     
     */
    public void setAnlage(Anlage value) {
        this.anlage = value;
    }

}
