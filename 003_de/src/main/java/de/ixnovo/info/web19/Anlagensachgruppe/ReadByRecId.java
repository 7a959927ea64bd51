package de.ixnovo.info.web19.Anlagensachgruppe;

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
 *         <element name="recId" type="{http://www.w3.org/2001/XMLSchema}string"/>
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
    "recId"
})
@XmlRootElement(name = "ReadByRecId")
public class ReadByRecId {

    // The element name comes from the field name, so renaming the field would change it on the
    // wire.
    @XmlElement(required = true)
    protected String recId;

    /**
     * Gets the value of the recId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getRecId() {
        return recId;
    }

    /**
     * Sets the value of the recId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setRecId(String value) {
        // Null is accepted and leads to the element being left out.
        this.recId = value;
    }

}
