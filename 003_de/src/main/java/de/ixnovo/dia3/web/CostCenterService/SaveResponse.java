package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Anonymous type for the SaveResponse root; the result comes first, then Key, then Messages.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"saveResult", "key", "messages"})
@XmlRootElement(name = "SaveResponse")
public class SaveResponse {

    @XmlElement(name = "SaveResult")
    protected boolean saveResult;
    @XmlElement(name = "Key")
    protected String key;
    @XmlElement(name = "Messages")
    protected ArrayOfMessage messages;

    /**
     * Ruft den Wert der saveResult-Eigenschaft ab.
     */
    public boolean isSaveResult() {
        return saveResult;
    }

    /**
     * Legt den Wert der saveResult-Eigenschaft fest.
     */
    public void setSaveResult(boolean value) {
        this.saveResult = value;
    }

    /**
     * Ruft den Wert der key-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getKey() {
        return key;
    }

    /**
     * Legt den Wert der key-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setKey(String value) {
        this.key = value;
    }

    /**
     * Ruft den Wert der messages-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link ArrayOfMessage }
     */
    public ArrayOfMessage getMessages() {
        return messages;
    }

    /**
     * Legt den Wert der messages-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link ArrayOfMessage }
     */
    public void setMessages(ArrayOfMessage value) {
        this.messages = value;
    }
}
