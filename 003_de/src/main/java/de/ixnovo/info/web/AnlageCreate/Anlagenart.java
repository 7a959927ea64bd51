/*
 * Maps the four XML strings of the Anlagenart type to Java constants; the wire strings differ from
 * the constant names, e.g. MAIN_ASSET is sent as "Main_Asset", so use value and fromValue rather
 * than name.
 */
package de.ixnovo.info.web.AnlageCreate;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "Anlagenart")
@XmlEnum
public enum Anlagenart {

    @XmlEnumValue("_blank_")
    BLANK("_blank_"),
    @XmlEnumValue("Main_Asset")
    MAIN_ASSET("Main_Asset"),
    @XmlEnumValue("Component")
    COMPONENT("Component"),
    @XmlEnumValue("Subsidy")
    SUBSIDY("Subsidy");
    private final String value;

    Anlagenart(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match on the wire string; null or any unknown string throws
     * IllegalArgumentException.
     */
    public static Anlagenart fromValue(String v) {
        for (Anlagenart c: Anlagenart.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
