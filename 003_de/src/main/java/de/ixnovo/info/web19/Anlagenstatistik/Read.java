/*
 * JAXB request wrapper that carries the single Anlagennr argument of the Read operation.
 */
package de.ixnovo.info.web19.Anlagenstatistik;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "anlagennr"
})
@XmlRootElement(name = "Read")
public class Read {

    // required = true only marks the element as mandatory in the schema, and this class accepts a
    // null value anyway.
    @XmlElement(name = "Anlagennr", required = true)
    protected String anlagennr;


    public String getAnlagennr() {
        return anlagennr;
    }


    public void setAnlagennr(String value) {
        this.anlagennr = value;
    }

}
