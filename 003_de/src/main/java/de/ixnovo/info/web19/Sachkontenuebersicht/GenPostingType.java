/*
 * Binds the Gen_Posting_Type schema values to three constants and keeps each XML text in value for
 * lookup in both directions.
 */
package de.ixnovo.info.web19.Sachkontenuebersicht;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "Gen_Posting_Type")
@XmlEnum
public enum GenPostingType {

    @XmlEnumValue("_blank_")
    BLANK("_blank_"),
    @XmlEnumValue("Purchase")
    PURCHASE("Purchase"),
    @XmlEnumValue("Sale")
    SALE("Sale");
    private final String value;

    GenPostingType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Needs the exact text, so BLANK matches only the literal _blank_. Anything else, null
     * included, throws IllegalArgumentException.
     */
    public static GenPostingType fromValue(String v) {
        for (GenPostingType c: GenPostingType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
