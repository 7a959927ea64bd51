package de.ixnovo.info.web19.Anlagencode;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anlagencode_List", propOrder = {
    "anlagencode"
})
public class AnlagencodeList {

    @XmlElement(name = "Anlagencode", required = true)
    protected List<Anlagencode> anlagencode;

    /**
     * Gets the value of the anlagencode property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the anlagencode property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAnlagencode().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Anlagencode }
     * 
     * 
     */
    public List<Anlagencode> getAnlagencode() {
        if (anlagencode == null) {
            anlagencode = new ArrayList<Anlagencode>();
        }
        return this.anlagencode;
    }

}
