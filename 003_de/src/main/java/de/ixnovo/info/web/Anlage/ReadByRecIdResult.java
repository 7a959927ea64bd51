package de.ixnovo.info.web.Anlage;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Response wrapper for ReadByRecId; the asset element may be absent, so the getter can return
 * null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "anlage"
})
@XmlRootElement(name = "ReadByRecId_Result")
public class ReadByRecIdResult {

    // Element name "Anlage" differs from the field name, so renaming the field alone leaves the
    // XML unchanged.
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
