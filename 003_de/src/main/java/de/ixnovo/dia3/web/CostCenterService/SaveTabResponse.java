package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Anonymous type for the SaveTabResponse root; the batch counterpart of SaveResponse.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"saveTabResult", "keyTab", "messages"})
@XmlRootElement(name = "SaveTabResponse")
public class SaveTabResponse {

    @XmlElement(name = "SaveTabResult")
    protected boolean saveTabResult;
    @XmlElement(name = "KeyTab")
    protected ArrayOfString keyTab;
    @XmlElement(name = "Messages")
    protected ArrayOfMessage messages;

    /**
     * Ruft den Wert der saveTabResult-Eigenschaft ab.
     */
    public boolean isSaveTabResult() {
        return saveTabResult;
    }

    /**
     * Legt den Wert der saveTabResult-Eigenschaft fest.
     */
    public void setSaveTabResult(boolean value) {
        this.saveTabResult = value;
    }

    /**
     * Ruft den Wert der keyTab-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link ArrayOfString }
     */
    public ArrayOfString getKeyTab() {
        return keyTab;
    }

    /**
     * Legt den Wert der keyTab-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link ArrayOfString }
     */
    public void setKeyTab(ArrayOfString value) {
        this.keyTab = value;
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
