/*
 * Holds the IsUpdated request element and its one Key child. JAXB binds the field directly; the
 * accessors are for Java code.
 */
package de.ixnovo.info.web19.Kostentraeger;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für anonymous complex type: the IsUpdated element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"key"})
@XmlRootElement(name = "IsUpdated")
public class IsUpdated {

    @XmlElement(name = "Key", required = true)
    protected String key;

    public String getKey() {
        return key;
    }

    // Accepts null; the required flag on Key is not enforced by this method.
    public void setKey(String value) {
        this.key = value;
    }

}
