package de.ixnovo.info.web19.Sachkontenuebersicht;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the XML element order on output; adding a field requires listing it here too, or
 * JAXB rejects the class when it builds the context.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Sachkontenuebersicht", propOrder = {
        "key",
        "no",
        "name",
        "name2",
        "incomeBalance",
        "accountCategory",
        "accountType",
        "genPostingType",
        "genBusPostingGroup",
        "genProdPostingGroup",
        "vatBusPostingGroup",
        "vatProdPostingGroup",
        "directPosting",
        "reconciliationAccount",
        "ergebnisgliederungscode",
        "finanzgliederungscode",
        "vermögensgliederungscode",
        "finanzbuchungsgruppe",
        "mahnart",
        "kontotyp",
        "defaultDeferralTemplateCode"
})
public class Sachkontenuebersicht {

    // Key is a string handed back by the service and compared as it stands, distinct from the
    // account number in No.
    @XmlElement(name = "Key")
    protected String key;
    @XmlElement(name = "No")
    protected String no;
    @XmlElement(name = "Name")
    protected String name;
    @XmlElement(name = "Name_2")
    protected String name2;
    // Enum fields with XmlSchemaType string are written and read as their token text; a token with
    // no matching constant fails to bind.
    @XmlElement(name = "Income_Balance")
    @XmlSchemaType(name = "string")
    protected IncomeBalance incomeBalance;
    // AccountCategory binds by its XML token the same way as the other enum fields.
    @XmlElement(name = "Account_Category")
    @XmlSchemaType(name = "string")
    protected AccountCategory accountCategory;
    @XmlElement(name = "Account_Type")
    @XmlSchemaType(name = "string")
    protected AccountType accountType;
    @XmlElement(name = "Gen_Posting_Type")
    @XmlSchemaType(name = "string")
    protected GenPostingType genPostingType;
    @XmlElement(name = "Gen_Bus_Posting_Group")
    protected String genBusPostingGroup;
    @XmlElement(name = "Gen_Prod_Posting_Group")
    protected String genProdPostingGroup;
    @XmlElement(name = "VAT_Bus_Posting_Group")
    protected String vatBusPostingGroup;
    @XmlElement(name = "VAT_Prod_Posting_Group")
    protected String vatProdPostingGroup;
    // Boxed Boolean, so null means the element was absent, unlike false; the getters below return
    // null in that case.
    @XmlElement(name = "Direct_Posting")
    protected Boolean directPosting;
    @XmlElement(name = "Reconciliation_Account")
    protected Boolean reconciliationAccount;
    @XmlElement(name = "Ergebnisgliederungscode")
    protected String ergebnisgliederungscode;
    @XmlElement(name = "Finanzgliederungscode")
    protected String finanzgliederungscode;
    // The XML element name contains ö, so it is matched only if the payload decodes that character
    // as the same code point.
    @XmlElement(name = "Vermögensgliederungscode")
    protected String vermögensgliederungscode;
    @XmlElement(name = "Finanzbuchungsgruppe")
    protected String finanzbuchungsgruppe;
    // An empty Mahnart is sent as the token "_blank_", not as an empty or missing element.
    @XmlElement(name = "Mahnart")
    @XmlSchemaType(name = "string")
    protected Mahnart mahnart;
    @XmlElement(name = "Kontotyp")
    @XmlSchemaType(name = "string")
    protected Kontotyp kontotyp;
    @XmlElement(name = "Default_Deferral_Template_Code")
    protected String defaultDeferralTemplateCode;

    /**
     * Ruft den Wert der key-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKey() {
        return key;
    }

    /**
     * Legt den Wert der key-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKey(String value) {
        this.key = value;
    }

    /**
     * Ruft den Wert der no-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNo() {
        return no;
    }

    /**
     * Legt den Wert der no-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNo(String value) {
        this.no = value;
    }

    /**
     * Ruft den Wert der name-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Legt den Wert der name-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Ruft den Wert der name2-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName2() {
        return name2;
    }

    /**
     * Legt den Wert der name2-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName2(String value) {
        this.name2 = value;
    }

    /**
     * Ruft den Wert der incomeBalance-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link IncomeBalance }
     *     
     */
    public IncomeBalance getIncomeBalance() {
        return incomeBalance;
    }

    /**
     * Legt den Wert der incomeBalance-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link IncomeBalance }
     *     
     */
    public void setIncomeBalance(IncomeBalance value) {
        this.incomeBalance = value;
    }

    /**
     * Ruft den Wert der accountCategory-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link AccountCategory }
     *     
     */
    public AccountCategory getAccountCategory() {
        return accountCategory;
    }

    /**
     * Legt den Wert der accountCategory-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link AccountCategory }
     *     
     */
    public void setAccountCategory(AccountCategory value) {
        this.accountCategory = value;
    }

    /**
     * Ruft den Wert der accountType-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link AccountType }
     *     
     */
    public AccountType getAccountType() {
        return accountType;
    }

    /**
     * Legt den Wert der accountType-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link AccountType }
     *     
     */
    public void setAccountType(AccountType value) {
        this.accountType = value;
    }

    /**
     * Ruft den Wert der genPostingType-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link GenPostingType }
     *     
     */
    public GenPostingType getGenPostingType() {
        return genPostingType;
    }

    /**
     * Legt den Wert der genPostingType-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link GenPostingType }
     *     
     */
    public void setGenPostingType(GenPostingType value) {
        this.genPostingType = value;
    }

    /**
     * Ruft den Wert der genBusPostingGroup-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGenBusPostingGroup() {
        return genBusPostingGroup;
    }

    /**
     * Legt den Wert der genBusPostingGroup-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGenBusPostingGroup(String value) {
        this.genBusPostingGroup = value;
    }

    /**
     * Ruft den Wert der genProdPostingGroup-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGenProdPostingGroup() {
        return genProdPostingGroup;
    }

    /**
     * Legt den Wert der genProdPostingGroup-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGenProdPostingGroup(String value) {
        this.genProdPostingGroup = value;
    }

    /**
     * Ruft den Wert der vatBusPostingGroup-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVATBusPostingGroup() {
        // Getter and setter keep VAT in capitals and access the vatBusPostingGroup field, whose
        // XML name is VAT_Bus_Posting_Group.
        return vatBusPostingGroup;
    }

    /**
     * Legt den Wert der vatBusPostingGroup-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVATBusPostingGroup(String value) {
        this.vatBusPostingGroup = value;
    }

    /**
     * Ruft den Wert der vatProdPostingGroup-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVATProdPostingGroup() {
        return vatProdPostingGroup;
    }

    /**
     * Legt den Wert der vatProdPostingGroup-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVATProdPostingGroup(String value) {
        this.vatProdPostingGroup = value;
    }

    /**
     * Ruft den Wert der directPosting-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isDirectPosting() {
        // Returns null when Direct_Posting was absent; unboxing it directly throws
        // NullPointerException.
        return directPosting;
    }

    /**
     * Legt den Wert der directPosting-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setDirectPosting(Boolean value) {
        this.directPosting = value;
    }

    /**
     * Ruft den Wert der reconciliationAccount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isReconciliationAccount() {
        // May be null for the same reason; check it before using it as a primitive.
        return reconciliationAccount;
    }

    /**
     * Legt den Wert der reconciliationAccount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setReconciliationAccount(Boolean value) {
        this.reconciliationAccount = value;
    }

    /**
     * Ruft den Wert der ergebnisgliederungscode-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getErgebnisgliederungscode() {
        return ergebnisgliederungscode;
    }

    /**
     * Legt den Wert der ergebnisgliederungscode-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setErgebnisgliederungscode(String value) {
        this.ergebnisgliederungscode = value;
    }

    /**
     * Ruft den Wert der finanzgliederungscode-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFinanzgliederungscode() {
        return finanzgliederungscode;
    }

    /**
     * Legt den Wert der finanzgliederungscode-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFinanzgliederungscode(String value) {
        this.finanzgliederungscode = value;
    }

    /**
     * Ruft den Wert der vermögensgliederungscode-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVermögensgliederungscode() {
        return vermögensgliederungscode;
    }

    /**
     * Legt den Wert der vermögensgliederungscode-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVermögensgliederungscode(String value) {
        this.vermögensgliederungscode = value;
    }

    /**
     * Ruft den Wert der finanzbuchungsgruppe-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFinanzbuchungsgruppe() {
        return finanzbuchungsgruppe;
    }

    /**
     * Legt den Wert der finanzbuchungsgruppe-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFinanzbuchungsgruppe(String value) {
        this.finanzbuchungsgruppe = value;
    }

    /**
     * Ruft den Wert der mahnart-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Mahnart }
     *     
     */
    public Mahnart getMahnart() {
        return mahnart;
    }

    /**
     * Legt den Wert der mahnart-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Mahnart }
     *     
     */
    public void setMahnart(Mahnart value) {
        this.mahnart = value;
    }

    /**
     * Ruft den Wert der kontotyp-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Kontotyp }
     *     
     */
    public Kontotyp getKontotyp() {
        return kontotyp;
    }

    /**
     * Legt den Wert der kontotyp-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Kontotyp }
     *     
     */
    public void setKontotyp(Kontotyp value) {
        this.kontotyp = value;
    }

    /**
     * Ruft den Wert der defaultDeferralTemplateCode-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefaultDeferralTemplateCode() {
        return defaultDeferralTemplateCode;
    }

    /**
     * Legt den Wert der defaultDeferralTemplateCode-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefaultDeferralTemplateCode(String value) {
        this.defaultDeferralTemplateCode = value;
    }

}
