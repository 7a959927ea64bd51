package de.ixnovo.info.web.Anlage;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Response wrapper for Read; when no asset is returned the element is missing and the getter
 * yields null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "anlage"
})
@XmlRootElement(name = "Read_Result")
public class ReadResult {

    // The element name is fixed to "Anlage" regardless of the field name.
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
