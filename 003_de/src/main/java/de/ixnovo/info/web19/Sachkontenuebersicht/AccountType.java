/*
 * Maps the XML schema type Account_Type to five Java constants, so JAXB can read and write the
 * account-type element of a record. fromValue turns the same text back into a constant for code
 * outside JAXB.
 */
package de.ixnovo.info.web19.Sachkontenuebersicht;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "Account_Type")
@XmlEnum
public enum AccountType {

    @XmlEnumValue("Posting")
    POSTING("Posting"),
    @XmlEnumValue("Heading")
    HEADING("Heading"),
    @XmlEnumValue("Total")
    TOTAL("Total"),
    @XmlEnumValue("Begin_Total")
    BEGIN_TOTAL("Begin_Total"),
    @XmlEnumValue("End_Total")
    END_TOTAL("End_Total");
    private final String value;

    AccountType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants in order and matches case-sensitively. Unknown text or null throws
     * IllegalArgumentException.
     */
    public static AccountType fromValue(String v) {
        for (AccountType c: AccountType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
