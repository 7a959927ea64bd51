package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Anonymous type for the LoadTabResponse root; the result list comes before the messages.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"loadTabResult", "messages"})
@XmlRootElement(name = "LoadTabResponse")
public class LoadTabResponse {

    @XmlElement(name = "LoadTabResult")
    protected ArrayOfCostCenter loadTabResult;
    @XmlElement(name = "Messages")
    protected ArrayOfMessage messages;

    /**
     * Ruft den Wert der loadTabResult-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link ArrayOfCostCenter }
     */
    public ArrayOfCostCenter getLoadTabResult() {
        return loadTabResult;
    }

    /**
     * Legt den Wert der loadTabResult-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link ArrayOfCostCenter }
     */
    public void setLoadTabResult(ArrayOfCostCenter value) {
        this.loadTabResult = value;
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
