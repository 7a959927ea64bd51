/*
 * Binds the GetRecIdFromKey_Result root element for this package. Its single string child has the
 * same name as the root, so the XML shows GetRecIdFromKey_Result nested in GetRecIdFromKey_Result,
 * and JAXB fills the field directly.
 */
package de.ixnovo.info.web19.Anlagenklasse;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für anonymous complex type: the GetRecIdFromKey_Result element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"getRecIdFromKeyResult"})
@XmlRootElement(name = "GetRecIdFromKey_Result")
public class GetRecIdFromKeyResult {

    // Holds the inner element's text. The accessors repeat get because the property name itself
    // begins with get.
    @XmlElement(name = "GetRecIdFromKey_Result", required = true)
    protected String getRecIdFromKeyResult;

    public String getGetRecIdFromKeyResult() {
        return getRecIdFromKeyResult;
    }

    public void setGetRecIdFromKeyResult(String value) {
        this.getRecIdFromKeyResult = value;
    }

}
