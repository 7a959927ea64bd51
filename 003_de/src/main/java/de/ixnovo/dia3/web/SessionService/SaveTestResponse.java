package de.ixnovo.dia3.web.SessionService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Holds the single SaveTestResult string of the SaveTestResponse message.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "saveTestResult"
})
@XmlRootElement(name = "SaveTestResponse")
public class SaveTestResponse {

    // Null when the element is absent from the response.
    @XmlElement(name = "SaveTestResult")
    protected String saveTestResult;

    /**
     * Ruft den Wert der saveTestResult-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSaveTestResult() {
        return saveTestResult;
    }

    /**
     * Legt den Wert der saveTestResult-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSaveTestResult(String value) {
        this.saveTestResult = value;
    }
}
