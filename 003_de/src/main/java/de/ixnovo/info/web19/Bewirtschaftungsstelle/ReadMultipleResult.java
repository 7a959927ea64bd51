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
 *         <element name="ReadMultiple_Result" type="{urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle}Bewirtschaftungsstelle_List"/>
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

    // This may be missing from a response, and then the getter returns null rather than an empty
    // list. Callers must check for null before calling getBewirtschaftungsstelle().
    @XmlElement(name = "ReadMultiple_Result")
    protected BewirtschaftungsstelleList readMultipleResult;

    /**
     * Ruft den Wert der readMultipleResult-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BewirtschaftungsstelleList }
     *     
     */
    public BewirtschaftungsstelleList getReadMultipleResult() {
        return readMultipleResult;
    }

    /**
     * Legt den Wert der readMultipleResult-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BewirtschaftungsstelleList }
     *     
     */
    public void setReadMultipleResult(BewirtschaftungsstelleList value) {
        this.readMultipleResult = value;
    }

}
