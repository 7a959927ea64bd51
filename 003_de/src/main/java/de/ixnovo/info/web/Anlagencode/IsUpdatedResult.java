/*
 * Carries the boolean reply of the IsUpdated operation inside the IsUpdated_Result root element.
 */
package de.ixnovo.info.web.Anlagencode;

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

    // The field is a primitive boolean, so an absent element reads as false and never as null.
    @XmlElement(name = "IsUpdated_Result")
    protected boolean isUpdatedResult;

    public boolean isIsUpdatedResult() {
        return isUpdatedResult;
    }

    public void setIsUpdatedResult(boolean value) {
        this.isUpdatedResult = value;
    }

}
