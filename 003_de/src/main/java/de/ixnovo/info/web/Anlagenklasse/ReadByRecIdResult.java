package de.ixnovo.info.web.Anlagenklasse;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für anonymous complex type.
 * 
 * <p>Das folgende Schemafragment spezifiziert den erwarteten Content, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Anlagenklasse" type="{urn:microsoft-dynamics-schemas/page/anlagenklasse}Anlagenklasse"/>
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
    "anlagenklasse"
})
@XmlRootElement(name = "ReadByRecId_Result")
public class ReadByRecIdResult {

    // Not marked required, so this field may be null after unmarshalling. Callers need to check it
    // before use.
    @XmlElement(name = "Anlagenklasse")
    protected Anlagenklasse anlagenklasse;

    /**
     * Ruft den Wert der anlagenklasse-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Anlagenklasse }
     *     
     */
    public Anlagenklasse getAnlagenklasse() {
        // Returns whatever the response held, which may be null when the element was absent.
        return anlagenklasse;
    }

    /**
     * Legt den Wert der anlagenklasse-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Anlagenklasse }
     *     
     */
    public void setAnlagenklasse(Anlagenklasse value) {
        this.anlagenklasse = value;
    }

}
