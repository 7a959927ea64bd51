package de.ixnovo.info.web19.Anlagenklasse;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>{@code
 * <complexType>
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element ref="{urn:microsoft-dynamics-schemas/page/anlagenklasse}ReadMultiple_Result"/>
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

    // The element shares the name ReadMultiple_Result with the root element; the inner one holds
    // the list, and it stays null if the response leaves it out.
    @XmlElement(name = "ReadMultiple_Result")
    protected AnlagenklasseList readMultipleResult;

    /**
     * Gets the value of the readMultipleResult property.
     *
     * @return
     *     possible object is
     *     {@link AnlagenklasseList }
     *
     */
    public AnlagenklasseList getReadMultipleResult() {
        return readMultipleResult;
    }

    /**
     * Sets the value of the readMultipleResult property.
     *
     * @param value
     *     allowed object is
     *     {@link AnlagenklasseList }
     *
     */
    public void setReadMultipleResult(AnlagenklasseList value) {
        // The list object is stored by reference, not copied.
        this.readMultipleResult = value;
    }

}
