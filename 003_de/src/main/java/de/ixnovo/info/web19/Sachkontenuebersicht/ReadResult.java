package de.ixnovo.info.web19.Sachkontenuebersicht;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Response for Read; holds a single record under the child element Sachkontenuebersicht.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "sachkontenuebersicht"
})
@XmlRootElement(name = "Read_Result")
public class ReadResult {

    // Null when the element is missing from the response, so callers must check it before
    // dereferencing.
    @XmlElement(name = "Sachkontenuebersicht")
    protected Sachkontenuebersicht sachkontenuebersicht;

    /**
     * Ruft den Wert der sachkontenuebersicht-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Sachkontenuebersicht }
     *     
     */
    public Sachkontenuebersicht getSachkontenuebersicht() {
        return sachkontenuebersicht;
    }

    /**
     * Legt den Wert der sachkontenuebersicht-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Sachkontenuebersicht }
     *     
     */
    public void setSachkontenuebersicht(Sachkontenuebersicht value) {
        this.sachkontenuebersicht = value;
    }

}
