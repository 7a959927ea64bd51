/*
 * Response wrapper of Read, whose Kostentraeger child is what read(code) returns.
 */
package de.ixnovo.info.web19.Kostentraeger;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "kostentraeger"
})
@XmlRootElement(name = "Read_Result")
public class ReadResult {

    // Remains null when the response has no Kostentraeger element, so callers of read should
    // expect a null result.
    @XmlElement(name = "Kostentraeger")
    protected Kostentraeger kostentraeger;

    public Kostentraeger getKostentraeger() {
        return kostentraeger;
    }

    public void setKostentraeger(Kostentraeger value) {
        this.kostentraeger = value;
    }

}
