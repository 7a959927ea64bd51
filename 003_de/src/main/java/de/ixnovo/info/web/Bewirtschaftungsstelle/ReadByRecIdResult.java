package de.ixnovo.info.web.Bewirtschaftungsstelle;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Response wrapper whose single child is named Bewirtschaftungsstelle to match the WebResult name
 * of readByRecId.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "bewirtschaftungsstelle"
})
@XmlRootElement(name = "ReadByRecId_Result")
public class ReadByRecIdResult {

    // The child element is optional, so a response without a record leaves this field null.
    @XmlElement(name = "Bewirtschaftungsstelle")
    protected Bewirtschaftungsstelle bewirtschaftungsstelle;

    /**
     * Gets the value of the bewirtschaftungsstelle property.
     *
     * @return
     *     possible object is {@link Bewirtschaftungsstelle }
     *
     */
    public Bewirtschaftungsstelle getBewirtschaftungsstelle() {
        return bewirtschaftungsstelle;
    }

    /**
     * Sets the value of the bewirtschaftungsstelle property.
     *
     * @param value
     *     allowed object is {@link Bewirtschaftungsstelle }
     *
     */
    public void setBewirtschaftungsstelle(Bewirtschaftungsstelle value) {
        this.bewirtschaftungsstelle = value;
    }

}
