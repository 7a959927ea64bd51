/*
 * Maps the four Anlagenart XML strings to Java constants, and fromValue turns a received string
 * back into its constant.
 */
package de.ixnovo.info.web.Anlage;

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
     * Exact, case-sensitive linear search: "main_asset" matches nothing and throws
     * IllegalArgumentException, and so does null, because equals(null) is false.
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
