/*
 * Holds one record of the remote service as a plain bean that JAXB fills and reads directly
 * through its fields, so the XML element names come from the field annotations and not from the
 * getters. The read operations of AnlagencodePort return it, and AnlagencodeList collects it.
 */
package de.ixnovo.info.web.Anlagencode;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anlagencode", propOrder = {
    "key",
    "art",
    "code",
    "beschreibung",
    "wert",
    "bemerkung"
})
public class Anlagencode {

    @XmlElement(name = "Key")
    protected String key;
    @XmlElement(name = "Art")
    protected String art;
    @XmlElement(name = "Code")
    protected String code;
    @XmlElement(name = "Beschreibung")
    protected String beschreibung;
    // Wert is an Integer rather than an int, so a missing Wert element stays null instead of
    // becoming 0.
    @XmlElement(name = "Wert")
    protected Integer wert;
    @XmlElement(name = "Bemerkung")
    protected String bemerkung;

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
    }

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

    public String getBeschreibung() {
        return beschreibung;
    }

    public void setBeschreibung(String value) {
        this.beschreibung = value;
    }

    public Integer getWert() {
        return wert;
    }

    public void setWert(Integer value) {
        this.wert = value;
    }

    public String getBemerkung() {
        return bemerkung;
    }

    public void setBemerkung(String value) {
        this.bemerkung = value;
    }

}
