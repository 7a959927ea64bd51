package de.ixnovo.info.web.Kostentraeger;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für anonymous complex type.
 * <p>
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Kostentraeger" type="{urn:microsoft-dynamics-schemas/page/kostentraeger}Kostentraeger"/>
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
    "kostentraeger"
})
@XmlRootElement(name = "Read_Result")
public class ReadResult {

    // May stay null if the response carries no Kostentraeger element.
    @XmlElement(name = "Kostentraeger")
    protected Kostentraeger kostentraeger;

    /**
     * Ruft den Wert der kostentraeger-Eigenschaft ab.
     */
    public Kostentraeger getKostentraeger() {
        return kostentraeger;
    }

    /**
     * Legt den Wert der kostentraeger-Eigenschaft fest.
     */
    public void setKostentraeger(Kostentraeger value) {
        this.kostentraeger = value;
    }

}
