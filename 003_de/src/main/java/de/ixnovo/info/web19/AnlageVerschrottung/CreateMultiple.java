package de.ixnovo.info.web19.AnlageVerschrottung;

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
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="AnlageVerschrottung_List" type="{urn:microsoft-dynamics-schemas/page/anlageverschrottung}AnlageVerschrottung_List"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "anlageVerschrottungList"
})
@XmlRootElement(name = "CreateMultiple")
public class CreateMultiple {

    // Required element that wraps the whole list for CreateMultiple; the list itself sits in
    // AnlageVerschrottungList.
    @XmlElement(name = "AnlageVerschrottung_List", required = true)
    protected AnlageVerschrottungList anlageVerschrottungList;

    /**
     * Gets the value of the anlageVerschrottungList property.
     * 
     * @return
     *     possible object is
     *     {@link AnlageVerschrottungList }
     *     
     */
    public AnlageVerschrottungList getAnlageVerschrottungList() {
        // May be null until set; callers must set a list before sending.
        return anlageVerschrottungList;
    }

    /**
     * Sets the value of the anlageVerschrottungList property.
     * 
     * @param value
     *     allowed object is
     *     {@link AnlageVerschrottungList }
     *     
     */
    public void setAnlageVerschrottungList(AnlageVerschrottungList value) {
        this.anlageVerschrottungList = value;
    }

}
