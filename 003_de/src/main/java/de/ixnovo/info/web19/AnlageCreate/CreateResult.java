package de.ixnovo.info.web19.AnlageCreate;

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
 *         <element name="AnlageCreate" type="{urn:microsoft-dynamics-schemas/page/anlagecreate}AnlageCreate"/>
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
    "anlageCreate"
})
@XmlRootElement(name = "Create_Result")
public class CreateResult {

    // Carries the record back after Create; the Holder passed to create is refilled from this
    // element.
    @XmlElement(name = "AnlageCreate", required = true)
    protected AnlageCreate anlageCreate;

    /**
     * Ruft den Wert der anlageCreate-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link AnlageCreate }
     *     
     */
    public AnlageCreate getAnlageCreate() {
        return anlageCreate;
    }

    /**
     * Legt den Wert der anlageCreate-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link AnlageCreate }
     *     
     */
    public void setAnlageCreate(AnlageCreate value) {
        this.anlageCreate = value;
    }

}
