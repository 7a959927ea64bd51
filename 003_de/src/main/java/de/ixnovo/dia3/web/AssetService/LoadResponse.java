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
         propOrder = {"loadResult", "messages"})
@XmlRootElement(name = "LoadResponse")
public class LoadResponse {

    // The element name is capitalised, unlike the field, so this mapping is needed for
    // unmarshalling to find it.
    @XmlElement(name = "LoadResult")
    protected Asset         loadResult;
    // Bound to an element named messages; null when the response carries none.
    protected ArrayOfMessage messages;

    /**
     * Gets the value of the loadResult property.
     *
     * @return possible object is
     * {@link Asset }
     */
    public Asset getLoadResult() {
        // Null when the response had no LoadResult element.
        return loadResult;
    }

    /**
     * Sets the value of the loadResult property.
     *
     * @param value allowed object is
     *              {@link Asset }
     */
    public void setLoadResult(Asset value) {
        this.loadResult = value;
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
