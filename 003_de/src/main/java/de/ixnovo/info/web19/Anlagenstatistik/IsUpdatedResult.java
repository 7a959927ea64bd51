/*
 * JAXB wrapper for the IsUpdated_Result response element, from which the proxy unwraps the boolean
 * that isUpdated returns.
 */
package de.ixnovo.info.web19.Anlagenstatistik;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "isUpdatedResult"
})
@XmlRootElement(name = "IsUpdated_Result")
public class IsUpdatedResult {

    // A primitive boolean, so a response without this element unmarshals as false rather than
    // null. The inner element reuses the root's name.
    @XmlElement(name = "IsUpdated_Result")
    protected boolean isUpdatedResult;

    /**
     * Ruft den Wert der isUpdatedResult-Eigenschaft ab.
     * 
     */
    public boolean isIsUpdatedResult() {
        return isUpdatedResult;
    }

    /**
     * Legt den Wert der isUpdatedResult-Eigenschaft fest.
     * 
     */
    public void setIsUpdatedResult(boolean value) {
        this.isUpdatedResult = value;
    }

}
