package de.ixnovo.info.web.SystemService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Response wrapper whose element name comes from the root annotation, not from the Java class
 * name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "returnValue"
})
@XmlRootElement(name = "Companies_Result")
public class CompaniesResult {

    // Marked required, yet an absent element still unmarshals; the list field then stays null
    // until the getter creates it.
    @XmlElement(name = "return_value", required = true)
    protected List<String> returnValue;

    /**
     * Gets the value of the returnValue property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the returnValue property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getReturnValue().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getReturnValue() {
        // Lazy creation means callers never receive null, and an empty response reads as an empty
        // list.
        if (returnValue == null) {
            returnValue = new ArrayList<String>();
        }
        // The live list is returned, so edits by the caller change this object and anything
        // marshalled from it afterwards.
        return this.returnValue;
    }

}
