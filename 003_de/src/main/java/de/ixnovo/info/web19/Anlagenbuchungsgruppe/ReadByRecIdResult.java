package de.ixnovo.info.web19.Anlagenbuchungsgruppe;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "anlagenbuchungsgruppe"
})
@XmlRootElement(name = "ReadByRecId_Result")
public class ReadByRecIdResult {

    @XmlElement(name = "Anlagenbuchungsgruppe")
    protected Anlagenbuchungsgruppe anlagenbuchungsgruppe;

    /**
     * Gets the value of the anlagenbuchungsgruppe property.
     * 
     * @return
     *     possible object is
     *     {@link Anlagenbuchungsgruppe }
     *     
     */
    public Anlagenbuchungsgruppe getAnlagenbuchungsgruppe() {
        return anlagenbuchungsgruppe;
    }

    /**
     * Sets the value of the anlagenbuchungsgruppe property.
     * 
     * @param value
     *     allowed object is
     *     {@link Anlagenbuchungsgruppe }
     *     
     */
    public void setAnlagenbuchungsgruppe(Anlagenbuchungsgruppe value) {
        this.anlagenbuchungsgruppe = value;
    }

}
