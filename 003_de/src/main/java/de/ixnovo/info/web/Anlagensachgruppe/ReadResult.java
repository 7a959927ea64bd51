package de.ixnovo.info.web.Anlagensachgruppe;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse f√ºr anonymous complex type.
 * <p>
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * <p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Anlagensachgruppe" type="{urn:microsoft-dynamics-schemas/page/anlagensachgruppe}Anlagensachgruppe" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * <p>
 * <p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"anlagensachgruppe"})
@XmlRootElement(name = "Read_Result")
public class ReadResult {

    // Null when the Code matched no record, since the element is optional.
    @XmlElement(name = "Anlagensachgruppe")
    protected Anlagensachgruppe anlagensachgruppe;

    /**
     * Ruft den Wert der anlagensachgruppe-Eigenschaft ab.
     *
     * @return possible object is
     * {@link Anlagensachgruppe }
     */
    public Anlagensachgruppe getAnlagensachgruppe() {
        return anlagensachgruppe;
    }

    /**
     * Legt den Wert der anlagensachgruppe-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Anlagensachgruppe }
     */
    public void setAnlagensachgruppe(Anlagensachgruppe value) {
        this.anlagensachgruppe = value;
    }

}
