package de.ixnovo.info.web.Anlage;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Request wrapper for the Read operation, holding the single key the asset is looked up by.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "anlagennr"
})
@XmlRootElement(name = "Read")
public class Read {

    // Marked required, so the schema expects the element even though nothing here stops the field
    // from being null.
    @XmlElement(name = "Anlagennr", required = true)
    protected String anlagennr;

    /**
     * Ruft den Wert der anlagennr-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAnlagennr() {
        return anlagennr;
    }

    /**
     * Legt den Wert der anlagennr-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAnlagennr(String value) {
        this.anlagennr = value;
    }

}
