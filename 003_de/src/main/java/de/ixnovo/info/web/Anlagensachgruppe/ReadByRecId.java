package de.ixnovo.info.web.Anlagensachgruppe;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse f√ºr anonymous complex type.
 * <p>
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * <p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="recId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * <p>
 * <p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"recId"})
@XmlRootElement(name = "ReadByRecId")
public class ReadByRecId {

    // No name is given, so the element name is the field name recId, which must keep that exact
    // spelling.
    @XmlElement(required = true)
    protected String recId;

    /**
     * Ruft den Wert der recId-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getRecId() {
        return recId;
    }

    /**
     * Legt den Wert der recId-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setRecId(String value) {
        this.recId = value;
    }

}
