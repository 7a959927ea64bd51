package de.ixnovo.info.web19.Bewirtschaftungsstelle;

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
 * <pre>{@code
 * <complexType>
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="Bewirtschaftungsstelle" type="{urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle}Bewirtschaftungsstelle"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * }</pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "bewirtschaftungsstelle"
})
@XmlRootElement(name = "ReadByRecId_Result")
public class ReadByRecIdResult {

    // This is not marked required, so a read can return a result without a record. The getter then
    // gives null.
    @XmlElement(name = "Bewirtschaftungsstelle")
    protected Bewirtschaftungsstelle bewirtschaftungsstelle;

    /**
     * Ruft den Wert der bewirtschaftungsstelle-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Bewirtschaftungsstelle }
     *     
     */
    public Bewirtschaftungsstelle getBewirtschaftungsstelle() {
        return bewirtschaftungsstelle;
    }

    /**
     * Legt den Wert der bewirtschaftungsstelle-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Bewirtschaftungsstelle }
     *     
     */
    public void setBewirtschaftungsstelle(Bewirtschaftungsstelle value) {
        this.bewirtschaftungsstelle = value;
    }

}
