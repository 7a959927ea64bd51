/*
 * Maps the Account_Category XML tokens to seven enum constants. value() yields the token and
 * fromValue() finds the constant for a token, both using the strings passed to the constructor.
 */
package de.ixnovo.info.web19.Sachkontenuebersicht;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für Account_Category. The category of a general ledger account; the blank token stands for none.
 */
@XmlType(name = "Account_Category")
@XmlEnum
public enum AccountCategory {

    @XmlEnumValue(" ")
    _BLANK_(" "),
    @XmlEnumValue("Assets")
    ASSETS("Assets"),
    @XmlEnumValue("Liabilities")
    LIABILITIES("Liabilities"),
    @XmlEnumValue("Equity")
    EQUITY("Equity"),
    @XmlEnumValue("Income")
    INCOME("Income"),
    /**
     * The token keeps its underscores, so "Cost_of_Goods_Sold" maps to COST_OF_GOODS_SOLD, while
     * "Cost of Goods Sold" does not.
     */
    @XmlEnumValue("Cost_of_Goods_Sold")
    COST_OF_GOODS_SOLD("Cost_of_Goods_Sold"),
    @XmlEnumValue("Expense")
    EXPENSE("Expense");
    private final String value;

    AccountCategory(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Compares each constant's token exactly and case-sensitively, in declaration order. "Income"
     * returns INCOME, while "income" or null matches nothing and throws IllegalArgumentException.
     */
    public static AccountCategory fromValue(String v) {
        for (AccountCategory c: AccountCategory.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
