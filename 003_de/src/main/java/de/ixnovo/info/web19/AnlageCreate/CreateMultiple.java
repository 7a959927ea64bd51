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
 *         <element name="AnlageCreate_List" type="{urn:microsoft-dynamics-schemas/page/anlagecreate}AnlageCreateList"/>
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
    "anlageCreateList"
})
@XmlRootElement(name = "CreateMultiple")
public class CreateMultiple {

    // Required by the schema; the list is sent and returned in place through the Holder in
    // createMultiple.
    @XmlElement(name = "AnlageCreate_List", required = true)
    protected AnlageCreateList anlageCreateList;

    /**
     * Ruft den Wert der anlageCreateList-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link AnlageCreateList }
     *     
     */
    public AnlageCreateList getAnlageCreateList() {
        return anlageCreateList;
    }

    /**
     * Legt den Wert der anlageCreateList-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link AnlageCreateList }
     *     
     */
    public void setAnlageCreateList(AnlageCreateList value) {
        this.anlageCreateList = value;
    }

}
