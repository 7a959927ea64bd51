package de.ixnovo.info.web.Kostenstelle;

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
 *         &lt;element name="Kostenstelle" type="{urn:microsoft-dynamics-schemas/page/kostenstelle}Kostenstelle"/>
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
    "kostenstelle"
})
@XmlRootElement(name = "ReadByRecId_Result")
public class ReadByRecIdResult {

    // Not required, so a read that finds no record leaves this null.
    @XmlElement(name = "Kostenstelle")
    protected Kostenstelle kostenstelle;

    /**
     * Ruft den Wert der kostenstelle-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Kostenstelle }
     *     
     */
    public Kostenstelle getKostenstelle() {
        return kostenstelle;
    }

    /**
     * Legt den Wert der kostenstelle-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Kostenstelle }
     *     
     */
    public void setKostenstelle(Kostenstelle value) {
        this.kostenstelle = value;
    }

}
