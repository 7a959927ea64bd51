/*
 * Lists the accepted AfA_Methode values for XML binding. Each constant stores the exact schema
 * string from its @XmlEnumValue, value() returns that string, and fromValue maps a string back to
 * its constant.
 */
package de.ixnovo.info.web.AnlageCreate;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "AfA_Methode")
@XmlEnum
public enum AfAMethode {

    @XmlEnumValue("Straight_Line")
    STRAIGHT_LINE("Straight_Line"),
    @XmlEnumValue("Declining_Balance_1")
    DECLINING_BALANCE_1("Declining_Balance_1"),
    @XmlEnumValue("Declining_Balance_2")
    DECLINING_BALANCE_2("Declining_Balance_2"),
    @XmlEnumValue("DB1_SL")
    DB_1_SL("DB1_SL"),
    @XmlEnumValue("DB2_SL")
    DB_2_SL("DB2_SL"),
    @XmlEnumValue("User_Defined")
    USER_DEFINED("User_Defined"),
    @XmlEnumValue("Manual")
    MANUAL("Manual"),
    @XmlEnumValue("Linear_RBW")
    LINEAR_RBW("Linear_RBW");
    private final String value;

    AfAMethode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches exactly and is case-sensitive: "DB1_SL" gives DB_1_SL, but "db1_sl" does not. An
     * unknown string throws IllegalArgumentException with that string as the message. Null also
     * throws, because equals(null) is false for every constant.
     */
    public static AfAMethode fromValue(String v) {
        for (AfAMethode c: AfAMethode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
