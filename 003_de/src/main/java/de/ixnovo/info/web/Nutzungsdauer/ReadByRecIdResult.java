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
 *         <element name="Nutzungsdauer" type="{urn:microsoft-dynamics-schemas/page/nutzungsdauer}Nutzungsdauer"/>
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
    "nutzungsdauer"
})
@XmlRootElement(name = "ReadByRecId_Result")
public class ReadByRecIdResult {

    // The schema requires this element, but the annotation does not, so a missing element leaves
    // the field null rather than raising an error.
    @XmlElement(name = "Nutzungsdauer")
    protected Nutzungsdauer nutzungsdauer;

    /**
     * Ruft den Wert der nutzungsdauer-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Nutzungsdauer }
     *     
     */
    public Nutzungsdauer getNutzungsdauer() {
        // Callers must check for null before reading the record's fields.
        return nutzungsdauer;
    }

    /**
     * Legt den Wert der nutzungsdauer-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Nutzungsdauer }
     *     
     */
    public void setNutzungsdauer(Nutzungsdauer value) {
        this.nutzungsdauer = value;
    }

}
