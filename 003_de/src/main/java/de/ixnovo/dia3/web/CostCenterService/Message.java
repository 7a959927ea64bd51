package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Named schema type shared by all responses through ArrayOfMessage.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Message", propOrder = {"text", "title", "objectIndex", "messageNumber", "isError", "keyString"})
public class Message {

    @XmlElement(name = "Text")
    protected String text;
    @XmlElement(name = "Title")
    protected String title;
    // Boxed Integer, so a missing element stays null rather than becoming 0.
    @XmlElement(name = "ObjectIndex")
    protected Integer objectIndex;
    // Nullable like ObjectIndex; callers must check for null before unboxing.
    @XmlElement(name = "MessageNumber")
    protected Integer messageNumber;
    // Boxed Boolean; unboxing a null value in a condition throws NullPointerException.
    @XmlElement(name = "IsError")
    protected Boolean isError;
    @XmlElement(name = "KeyString")
    protected String keyString;

    /**
     * Ruft den Wert der text-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getText() {
        return text;
    }

    /**
     * Legt den Wert der text-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setText(String value) {
        this.text = value;
    }

    /**
     * Ruft den Wert der title-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getTitle() {
        return title;
    }

    /**
     * Legt den Wert der title-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * Ruft den Wert der objectIndex-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link Integer }
     */
    public Integer getObjectIndex() {
        return objectIndex;
    }

    /**
     * Legt den Wert der objectIndex-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setObjectIndex(Integer value) {
        this.objectIndex = value;
    }

    /**
     * Ruft den Wert der messageNumber-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link Integer }
     */
    public Integer getMessageNumber() {
        return messageNumber;
    }

    /**
     * Legt den Wert der messageNumber-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setMessageNumber(Integer value) {
        this.messageNumber = value;
    }

    /**
     * Ruft den Wert der isError-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link Boolean }
     */
    public Boolean isIsError() {
        return isError;
    }

    /**
     * Legt den Wert der isError-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setIsError(Boolean value) {
        this.isError = value;
    }

    /**
     * Ruft den Wert der keyString-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getKeyString() {
        return keyString;
    }

    /**
     * Legt den Wert der keyString-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setKeyString(String value) {
        this.keyString = value;
    }
}
