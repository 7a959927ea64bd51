/*
 * Binds the Mahnart schema type to three constants; the XML text of one of them contains an
 * umlaut.
 */
package de.ixnovo.info.web19.Sachkontenuebersicht;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "Mahnart")
@XmlEnum
public enum Mahnart {

    @XmlEnumValue("_blank_")
    BLANK("_blank_"),
    @XmlEnumValue("privat_rechtlich")
    PRIVAT_RECHTLICH("privat_rechtlich"),
    /**
     * The umlaut is part of the matched text, so the source must be compiled in the encoding it
     * was saved in, or JAXB and fromValue stop matching this value.
     */
    @XmlEnumValue("öffentlich_rechtlich")
    ÖFFENTLICH_RECHTLICH("öffentlich_rechtlich");
    private final String value;

    Mahnart(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static Mahnart fromValue(String v) {
        for (Mahnart c: Mahnart.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
