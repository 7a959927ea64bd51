/*
 * Binds the Income_Balance schema values to three constants. JAXB uses the XmlEnumValue texts, and
 * value() and fromValue give the same strings to ordinary code.
 */
package de.ixnovo.info.web19.Sachkontenuebersicht;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "Income_Balance")
@XmlEnum
public enum IncomeBalance {

    @XmlEnumValue("Income_Statement")
    INCOME_STATEMENT("Income_Statement"),
    @XmlEnumValue("Balance_Sheet")
    BALANCE_SHEET("Balance_Sheet"),
    @XmlEnumValue("Finanz")
    FINANZ("Finanz");
    private final String value;

    IncomeBalance(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Compares each constant with equals in declaration order and throws IllegalArgumentException
     * when none matches.
     */
    public static IncomeBalance fromValue(String v) {
        for (IncomeBalance c: IncomeBalance.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
