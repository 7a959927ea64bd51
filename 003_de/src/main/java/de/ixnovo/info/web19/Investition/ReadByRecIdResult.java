package de.ixnovo.info.web19.Investition;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für anonymous complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Investition" type="{urn:microsoft-dynamics-schemas/page/investition}Investition" minOccurs="0"/>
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
    "investition"
})
@XmlRootElement(name = "ReadByRecId_Result")
public class ReadByRecIdResult {

    // Optional in the schema, so this is null when the service returns no matching record.
    @XmlElement(name = "Investition")
    protected Investition investition;

    /**
     * Ruft den Wert der investition-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Investition }
     *     
     */
    public Investition getInvestition() {
        return investition;
    }

    /**
     * Legt den Wert der investition-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Investition }
     *     
     */
    public void setInvestition(Investition value) {
        this.investition = value;
    }

}
