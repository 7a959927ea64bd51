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
 *         &lt;element name="ReadMultiple_Result" type="{urn:microsoft-dynamics-schemas/page/anlagensachgruppe}Anlagensachgruppe_List" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * <p>
 * <p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"readMultipleResult"})
@XmlRootElement(name = "ReadMultiple_Result")
public class ReadMultipleResult {

    // May be null when the element is missing; check it before calling getAnlagensachgruppe on the
    // list.
    @XmlElement(name = "ReadMultiple_Result")
    protected AnlagensachgruppeList readMultipleResult;

    /**
     * Ruft den Wert der readMultipleResult-Eigenschaft ab.
     *
     * @return possible object is
     * {@link AnlagensachgruppeList }
     */
    public AnlagensachgruppeList getReadMultipleResult() {
        return readMultipleResult;
    }

    /**
     * Legt den Wert der readMultipleResult-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link AnlagensachgruppeList }
     */
    public void setReadMultipleResult(AnlagensachgruppeList value) {
        this.readMultipleResult = value;
    }

}
