package de.ixnovo.info.web.Nutzungsdauer;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse f√ºr anonymous complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>{@code
 * <complexType>
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="ReadMultiple_Result" type="{urn:microsoft-dynamics-schemas/page/nutzungsdauer}Nutzungsdauer_List"/>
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
    "readMultipleResult"
})
@XmlRootElement(name = "ReadMultiple_Result")
public class ReadMultipleResult {

    // The same name appears on both the wrapper root and this inner element, matching the schema's
    // nesting.
    @XmlElement(name = "ReadMultiple_Result")
    protected NutzungsdauerList readMultipleResult;

    /**
     * Ruft den Wert der readMultipleResult-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link NutzungsdauerList }
     *     
     */
    public NutzungsdauerList getReadMultipleResult() {
        // May return null when the element was absent; only the list inside creates itself when
        // missing.
        return readMultipleResult;
    }

    /**
     * Legt den Wert der readMultipleResult-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link NutzungsdauerList }
     *     
     */
    public void setReadMultipleResult(NutzungsdauerList value) {
        this.readMultipleResult = value;
    }

}
