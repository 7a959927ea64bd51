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
         propOrder = {"loadTabResult", "messages"})
@XmlRootElement(name = "LoadTabResponse")
public class LoadTabResponse {

    // Capitalised element name differs from the field, so this annotation is required.
    @XmlElement(name = "LoadTabResult")
    protected ArrayOfAsset loadTabResult;
    // Null when the response carries no messages element.
    protected ArrayOfMessage messages;

    /**
     * Gets the value of the loadTabResult property.
     *
     * @return possible object is
     * {@link ArrayOfAsset }
     */
    public ArrayOfAsset getLoadTabResult() {
        // Null when LoadTabResult was absent; an empty list and a missing element are told apart
        // only by this.
        return loadTabResult;
    }

    /**
     * Sets the value of the loadTabResult property.
     *
     * @param value allowed object is
     *              {@link ArrayOfAsset }
     */
    public void setLoadTabResult(ArrayOfAsset value) {
        this.loadTabResult = value;
    }

    /**
     * Gets the value of the messages property.
     *
     * @return possible object is
     * {@link ArrayOfMessage }
     */
    public ArrayOfMessage getMessages() {
        return messages;
    }

    /**
     * Sets the value of the messages property.
     *
     * @param value allowed object is
     *              {@link ArrayOfMessage }
     */
    public void setMessages(ArrayOfMessage value) {
        this.messages = value;
    }

}
