package de.ixnovo.dia3.web.SessionService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Abstract base type; XmlSeeAlso registers Session so JAXB can bind the concrete subtype wherever
 * ServiceData appears.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ServiceData", propOrder = {
    "key",
    "addedFieldTab"
})
@XmlSeeAlso({
    Session.class
})
public abstract class ServiceData {

    // Key and AddedFieldTab come before the elements of any subclass in the XML.
    @XmlElement(name = "Key")
    protected String key;
    @XmlElement(name = "AddedFieldTab")
    protected ArrayOfAddedField addedFieldTab;

    /**
     * Ruft den Wert der key-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     *
     */
    public String getKey() {
        return key;
    }

    /**
     * Legt den Wert der key-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setKey(String value) {
        this.key = value;
    }

    /**
     * Ruft den Wert der addedFieldTab-Eigenschaft ab.
     *
     * @return possible object is {@link ArrayOfAddedField }
     *
     */
    public ArrayOfAddedField getAddedFieldTab() {
        return addedFieldTab;
    }

    /**
     * Legt den Wert der addedFieldTab-Eigenschaft fest.
     *
     * @param value allowed object is {@link ArrayOfAddedField }
     *
     */
    public void setAddedFieldTab(ArrayOfAddedField value) {
        this.addedFieldTab = value;
    }

}
