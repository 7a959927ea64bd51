/*
 * JAXB binding for the Read request element, which carries one required No string; JAXB binds the
 * field directly, so the getter and setter are plain pass-throughs.
 */
package de.ixnovo.info.web19.Sachkontenuebersicht;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für anonymous complex type: the Read element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"no"})
@XmlRootElement(name = "Read")
public class Read {

    // Sent as the No child element, the only content of Read.
    @XmlElement(name = "No", required = true)
    protected String no;

    public String getNo() {
        return no;
    }

    public void setNo(String value) {
        this.no = value;
    }

}
