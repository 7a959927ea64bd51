/*
 * Request body of the Read operation, carrying the Art and Code pair that the proxy fills in from
 * the arguments of read.
 */
package de.ixnovo.info.web.Anlagencode;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "art",
    "code"
})
@XmlRootElement(name = "Read")
public class Read {

    // Both elements are marked required and are written in propOrder, Art before Code, yet the
    // setters still accept null.
    @XmlElement(name = "Art", required = true)
    protected String art;
    @XmlElement(name = "Code", required = true)
    protected String code;

    public String getArt() {
        return art;
    }

    public void setArt(String value) {
        this.art = value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }

}
