/*
 * Names the elements of a Sachkontenuebersicht record by their XML names, so a
 * SachkontenuebersichtFilter can say which field its Criteria string applies to. JAXB writes the
 * XmlEnumValue text, and value() and fromValue convert between constant and text in ordinary code.
 */
package de.ixnovo.info.web19.Sachkontenuebersicht;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "Sachkontenuebersicht_Fields")
@XmlEnum
public enum SachkontenuebersichtFields {

    /**
     * Twenty constants follow the record's propOrder and cover every element of
     * Sachkontenuebersicht except Key, so a filter cannot name Key.
     */
    @XmlEnumValue("No")
    NO("No"),
    @XmlEnumValue("Name")
    NAME("Name"),
    @XmlEnumValue("Name_2")
    NAME_2("Name_2"),
    @XmlEnumValue("Income_Balance")
    INCOME_BALANCE("Income_Balance"),
    @XmlEnumValue("Account_Category")
    ACCOUNT_CATEGORY("Account_Category"),
    @XmlEnumValue("Account_Type")
    ACCOUNT_TYPE("Account_Type"),
    @XmlEnumValue("Gen_Posting_Type")
    GEN_POSTING_TYPE("Gen_Posting_Type"),
    @XmlEnumValue("Gen_Bus_Posting_Group")
    GEN_BUS_POSTING_GROUP("Gen_Bus_Posting_Group"),
    @XmlEnumValue("Gen_Prod_Posting_Group")
    GEN_PROD_POSTING_GROUP("Gen_Prod_Posting_Group"),
    @XmlEnumValue("VAT_Bus_Posting_Group")
    VAT_BUS_POSTING_GROUP("VAT_Bus_Posting_Group"),
    @XmlEnumValue("VAT_Prod_Posting_Group")
    VAT_PROD_POSTING_GROUP("VAT_Prod_Posting_Group"),
    @XmlEnumValue("Direct_Posting")
    DIRECT_POSTING("Direct_Posting"),
    @XmlEnumValue("Reconciliation_Account")
    RECONCILIATION_ACCOUNT("Reconciliation_Account"),
    @XmlEnumValue("Ergebnisgliederungscode")
    ERGEBNISGLIEDERUNGSCODE("Ergebnisgliederungscode"),
    @XmlEnumValue("Finanzgliederungscode")
    FINANZGLIEDERUNGSCODE("Finanzgliederungscode"),
    /**
     * The umlaut must survive the source encoding for this constant to match the
     * Vermögensgliederungscode text.
     */
    @XmlEnumValue("Vermögensgliederungscode")
    VERMÖGENSGLIEDERUNGSCODE("Vermögensgliederungscode"),
    @XmlEnumValue("Finanzbuchungsgruppe")
    FINANZBUCHUNGSGRUPPE("Finanzbuchungsgruppe"),
    @XmlEnumValue("Mahnart")
    MAHNART("Mahnart"),
    @XmlEnumValue("Kontotyp")
    KONTOTYP("Kontotyp"),
    @XmlEnumValue("Default_Deferral_Template_Code")
    DEFAULT_DEFERRAL_TEMPLATE_CODE("Default_Deferral_Template_Code");
    private final String value;

    SachkontenuebersichtFields(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans all twenty constants in order with equals. For example, "Name_2" returns NAME_2, while
     * "Name2" or null throws IllegalArgumentException.
     */
    public static SachkontenuebersichtFields fromValue(String v) {
        for (SachkontenuebersichtFields c: SachkontenuebersichtFields.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
