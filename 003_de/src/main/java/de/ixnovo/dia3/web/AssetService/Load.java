package de.ixnovo.dia3.web.AssetService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "",
         propOrder = {"session", "key", "flags", "fieldsToLoad"})
@XmlRootElement(name = "Load")
public class Load {

    // Element order on the wire follows propOrder in the XmlType annotation, not field order, so
    // reordering these fields changes nothing but renaming one breaks the binding.
    protected String    session;
    protected String    key;
    // A primitive int is always written, so an unset value goes out as 0 rather than being left
    // out.
    protected int       flags;
    // Maps the field to the underscore element name; without this the element would be expected as
    // fieldsToLoad.
    @XmlElement(name = "fields_to_load")
    protected AssetUsedFields fieldsToLoad;

    /**
     * Gets the value of the session property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSession() {
        // Returns null when the element was absent from the message.
        return session;
    }

    /**
     * Sets the value of the session property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSession(String value) {
        this.session = value;
    }

    /**
     * Gets the value of the key property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getKey() {
        return key;
    }

    /**
     * Sets the value of the key property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setKey(String value) {
        this.key = value;
    }

    /**
     * Gets the value of the flags property.
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Sets the value of the flags property.
     */
    public void setFlags(int value) {
        this.flags = value;
    }

    /**
     * Gets the value of the fieldsToLoad property.
     *
     * @return possible object is
     * {@link AssetUsedFields }
     */
    public AssetUsedFields getFieldsToLoad() {
        return fieldsToLoad;
    }

    /**
     * Sets the value of the fieldsToLoad property.
     *
     * @param value allowed object is
     *              {@link AssetUsedFields }
     */
    public void setFieldsToLoad(AssetUsedFields value) {
        this.fieldsToLoad = value;
    }

}
