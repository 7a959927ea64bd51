package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Anonymous type for the LoadResponse root element, with the result first and then messages.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"loadResult", "messages"})
@XmlRootElement(name = "LoadResponse")
public class LoadResponse {

    @XmlElement(name = "LoadResult")
    protected CostCenter loadResult;
    @XmlElement(name = "Messages")
    protected ArrayOfMessage messages;

    /**
     * Ruft den Wert der loadResult-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link CostCenter }
     */
    public CostCenter getLoadResult() {
        return loadResult;
    }

    /**
     * Legt den Wert der loadResult-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link CostCenter }
     */
    public void setLoadResult(CostCenter value) {
        this.loadResult = value;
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
