package de.ixnovo.info.web19.Kostenstelle;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für anonymous complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten
 * ist.
 * 
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Kostenstelle" type="{urn:microsoft-dynamics-schemas/page/kostenstelle}Kostenstelle" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
{
    "kostenstelle"
})
@XmlRootElement(name = "Read_Result")
public class ReadResult
{

    // The element is optional, so a Read with no matching record leaves this null.
    @XmlElement(name = "Kostenstelle")
    protected Kostenstelle kostenstelle;

    /**
     * Ruft den Wert der kostenstelle-Eigenschaft ab.
     * 
     * @return possible object is {@link Kostenstelle }
     * 
     */
    public Kostenstelle getKostenstelle()
    {
        return kostenstelle;
    }

    /**
     * Legt den Wert der kostenstelle-Eigenschaft fest.
     * 
     * @param value allowed object is {@link Kostenstelle }
     * 
     */
    public void setKostenstelle(Kostenstelle value)
    {
        this.kostenstelle = value;
    }

}
