package de.ixnovo.info.web19.Anlagensachgruppe;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für anonymous complex type</p>
 * 
 * <pre>
 * {@code
 * <complexType>
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="ReadMultiple_Result" type="{urn:microsoft-dynamics-schemas/page/anlagensachgruppe}Anlagensachgruppe_List" minOccurs="0"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * }
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "readMultipleResult"
})
@XmlRootElement(name = "ReadMultiple_Result")
public class ReadMultipleResult {

    // The element name must match the schema exactly; because the schema marks it minOccurs="0",
    // the field stays null when the response carries no list.
    @XmlElement(name = "ReadMultiple_Result")
    protected AnlagensachgruppeList readMultipleResult;

    /**
     * Ruft den Wert der readMultipleResult-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link AnlagensachgruppeList }
     *     
     */
    public AnlagensachgruppeList getReadMultipleResult() {
        // Null means the service returned no result list, not an empty one; callers must check
        // before iterating.
        return readMultipleResult;
    }

    /**
     * Legt den Wert der readMultipleResult-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link AnlagensachgruppeList }
     *     
     */
    public void setReadMultipleResult(AnlagensachgruppeList value) {
        // Passing null leaves the element out when marshalling.
        this.readMultipleResult = value;
    }

}
