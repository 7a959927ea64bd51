package de.ixnovo.dia3.web.SessionService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Mirrors ServiceData field by field, but every field here is a String, including AddedFieldTab,
 * which is a list type in ServiceData.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ServiceDataUsedFields", propOrder = {
    "key",
    "addedFieldTab"
})
@XmlSeeAlso({
    // Registers SessionUsedFields so the subtype is known to the JAXB context.
    SessionUsedFields.class
})
public class ServiceDataUsedFields {

    @XmlElement(name = "Key")
    protected String key;
    // A plain String here, whereas the matching field in ServiceData is ArrayOfAddedField.
    @XmlElement(name = "AddedFieldTab")
    protected String addedFieldTab;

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
     * @return possible object is {@link String }
     *
     */
    public String getAddedFieldTab() {
        return addedFieldTab;
    }

    /**
     * Legt den Wert der addedFieldTab-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setAddedFieldTab(String value) {
        this.addedFieldTab = value;
    }

}
