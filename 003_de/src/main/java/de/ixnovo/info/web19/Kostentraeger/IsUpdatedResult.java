/*
 * Holds the boolean answer of the IsUpdated operation as root element IsUpdated_Result, which
 * wraps a child element of the same name.
 */
package de.ixnovo.info.web19.Kostentraeger;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "isUpdatedResult"
})
@XmlRootElement(name = "IsUpdated_Result")
public class IsUpdatedResult {

    // Primitive boolean, so when the child element is absent the field keeps its default of false
    // rather than null.
    @XmlElement(name = "IsUpdated_Result")
    protected boolean isUpdatedResult;

    public boolean isIsUpdatedResult() {
        return isUpdatedResult;
    }

    public void setIsUpdatedResult(boolean value) {
        this.isUpdatedResult = value;
    }

}
