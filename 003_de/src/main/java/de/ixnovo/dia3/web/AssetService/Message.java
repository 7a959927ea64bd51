package de.ixnovo.dia3.web.AssetService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Message complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Message",
         propOrder = {"text", "title", "objectIndex", "messageNumber", "isError", "keyString"})
public class Message {

    // All element names here are capitalised, so each field needs an explicit mapping.
    @XmlElement(name = "Text")
    protected String  text;
    @XmlElement(name = "Title")
    protected String  title;
    // Wrapper types are used so a missing element stays null instead of becoming 0 or false.
    @XmlElement(name = "ObjectIndex")
    protected Integer objectIndex;
    @XmlElement(name = "MessageNumber")
    protected Integer messageNumber;
    // Boolean, not boolean, so callers must handle null before unboxing.
    @XmlElement(name = "IsError")
    protected Boolean isError;
    @XmlElement(name = "KeyString")
    protected String  keyString;

    /**
     * Gets the value of the text property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the value of the text property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setText(String value) {
        this.text = value;
    }

    /**
     * Gets the value of the title property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the value of the title property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * Gets the value of the objectIndex property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getObjectIndex() {
        // Null when ObjectIndex was absent; unboxing without a check throws NullPointerException.
        return objectIndex;
    }

    /**
     * Sets the value of the objectIndex property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setObjectIndex(Integer value) {
        this.objectIndex = value;
    }

    /**
     * Gets the value of the messageNumber property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getMessageNumber() {
        return messageNumber;
    }

    /**
     * Sets the value of the messageNumber property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setMessageNumber(Integer value) {
        this.messageNumber = value;
    }

    /**
     * Gets the value of the isError property.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public Boolean isIsError() {
        // The accessor is named isIsError because the property itself is called isError.
        return isError;
    }

    /**
     * Sets the value of the isError property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setIsError(Boolean value) {
        // Passing null removes the IsError element from the output.
        this.isError = value;
    }

    /**
     * Gets the value of the keyString property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getKeyString() {
        // Null when KeyString was absent.
        return keyString;
    }

    /**
     * Sets the value of the keyString property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setKeyString(String value) {
        this.keyString = value;
    }

}
