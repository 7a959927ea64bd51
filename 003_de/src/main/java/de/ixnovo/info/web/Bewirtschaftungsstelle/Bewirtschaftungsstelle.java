package de.ixnovo.info.web.Bewirtschaftungsstelle;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für Bewirtschaftungsstelle complex type: one record of the page, its Key and the fields of
 * BewirtschaftungsstelleFields.
 *
 * <pre>
 * &lt;complexType name="Bewirtschaftungsstelle">
 *   &lt;sequence>
 *         &lt;element name="Key" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Code" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Beschreibung" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Bewirtschaftungsstelle", propOrder = {"key", "code", "beschreibung"})
public class Bewirtschaftungsstelle {

    @XmlElement(name = "Key")
    protected String key;
    @XmlElement(name = "Code")
    protected String code;
    @XmlElement(name = "Beschreibung")
    protected String beschreibung;

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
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

}
