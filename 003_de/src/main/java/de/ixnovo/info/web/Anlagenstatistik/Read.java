package de.ixnovo.info.web.Anlagenstatistik;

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
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Anlagennr" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "anlagennr"
})
@XmlRootElement(name = "Read")
public class Read {

    // Required in the schema, yet nothing here rejects null; an unset number marshals with the
    // element left out.
    @XmlElement(name = "Anlagennr", required = true)
    protected String anlagennr;

    /**
     * Gets the value of the anlagennr property.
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
     * Sets the value of the anlagennr property.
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
