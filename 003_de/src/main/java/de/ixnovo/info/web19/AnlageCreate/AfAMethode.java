/*
 * Lists the accepted AfA_Methode values as JAXB enum constants, each holding the exact XML string
 * it reads and writes. value() gives that string back, and fromValue() turns an incoming string
 * into its constant.
 */
package de.ixnovo.info.web19.AnlageCreate;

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
    LINEAR_RBW("Linear_RBW"),
    @XmlEnumValue("Keine_AfA_Methode")
    KEINE_AF_A_METHODE("Keine_AfA_Methode");
    private final String value;

    AfAMethode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches case-sensitively by linear search. fromValue("DB1_SL") returns DB_1_SL, whereas
     * valueOf("DB1_SL") would throw because the constant name differs. Unknown text or null throws
     * IllegalArgumentException.
     */
    public static AfAMethode fromValue(String v) {
        for (AfAMethode c : AfAMethode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
