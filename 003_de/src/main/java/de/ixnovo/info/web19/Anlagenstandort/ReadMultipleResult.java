package de.ixnovo.info.web19.Anlagenstandort;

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
 *         <element name="ReadMultiple_Result" type="{urn:microsoft-dynamics-schemas/page/anlagenstandort}Anlagenstandort_List" minOccurs="0"/>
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

    // The schema marks this minOccurs="0", so no list in the response leaves the field null.
    @XmlElement(name = "ReadMultiple_Result")
    protected AnlagenstandortList readMultipleResult;

    /**
     * Ruft den Wert der readMultipleResult-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link AnlagenstandortList }
     *     
     */
    public AnlagenstandortList getReadMultipleResult() {
        // Null is distinct from an empty list; check it before calling getAnlagenstandort.
        return readMultipleResult;
    }

    /**
     * Legt den Wert der readMultipleResult-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link AnlagenstandortList }
     *     
     */
    public void setReadMultipleResult(AnlagenstandortList value) {
        // Passing null leaves the element out when marshalling.
        this.readMultipleResult = value;
    }

}
