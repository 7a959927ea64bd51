/*
 * Maps each XML string value of the Dimensionswertart schema type to an enum constant and back, so
 * JAXB and callers convert between wire text and Java constants with value() and fromValue().
 */
package de.ixnovo.info.web19.Kostentraeger;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "Dimensionswertart")
@XmlEnum
public enum Dimensionswertart {

    @XmlEnumValue("Standard")
    STANDARD("Standard"),
    @XmlEnumValue("Heading")
    HEADING("Heading"),
    @XmlEnumValue("Total")
    TOTAL("Total"),
    @XmlEnumValue("Begin_Total")
    BEGIN_TOTAL("Begin_Total"),
    @XmlEnumValue("End_Total")
    END_TOTAL("End_Total");
    /**
     * The exact wire text of each constant, matching its XmlEnumValue annotation; for example
     * BEGIN_TOTAL holds "Begin_Total".
     */
    private final String value;

    Dimensionswertart(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear, case-sensitive search over the five constants: "Total" returns TOTAL, while "total"
     * or any unknown text throws IllegalArgumentException carrying the input. A null argument also
     * ends in that exception, since c.value.equals(null) is false for every constant.
     */
    public static Dimensionswertart fromValue(String v) {
        for (Dimensionswertart c: Dimensionswertart.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
