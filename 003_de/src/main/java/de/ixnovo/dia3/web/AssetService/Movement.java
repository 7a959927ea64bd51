package de.ixnovo.dia3.web.AssetService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for Movement complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Movement", propOrder = {"assetnumber", "deprType", "postingnumber", "movementType", "provisional", "reversal", "transactionNumber", "dvTransactionNumber", "faTransactionDate", "transactionDate", "amount", "postedAmount", "account", "versccount", "postedDepreciation", "deprAccount", "versDeprAccount", "postedSDepreciation", "sDeprAccount", "versSDeprAccount", "postedTDepreciation", "tDeprAccount", "versTDeprAccount", "quantity", "text", "revenue", "profit", "sponsorship", "percentage", "cumDepr", "residualBookValue", "proDeprRetirement", "cumDeprRetirement", "inputDeprbegin", "inputRBV", "inputNewAssetNumber", "inputNewAssetGroup", "inputNewNumber", "inputNewName", "creationDate", "createdBy", "diamantCompany", "movementCompany", "externalAssetNumber", "deprTypeTab"})
public class Movement
    extends ServiceData {

    // Fields extend ServiceData, whose elements come first; this class's elements follow in
    // propOrder.
    @XmlElement(name = "Assetnumber")
    protected String                    assetnumber;
    @XmlElement(name = "DeprType")
    protected String                    deprType;
    // Integer rather than int so an absent Postingnumber stays null.
    @XmlElement(name = "Postingnumber")
    protected Integer                   postingnumber;
    @XmlElement(name = "MovementType")
    protected String                    movementType;
    @XmlElement(name = "Provisional")
    protected Boolean                   provisional;
    @XmlElement(name = "Reversal")
    protected Integer                   reversal;
    @XmlElement(name = "TransactionNumber")
    protected String                    transactionNumber;
    // The accessor uses the upper-case DV prefix while the field is lower case; the XML name is
    // DVTransactionNumber.
    @XmlElement(name = "DVTransactionNumber")
    protected Integer                   dvTransactionNumber;
    // Mapped to xs:dateTime, so time and zone parts are kept when set on the calendar.
    @XmlElement(name = "FaTransactionDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar      faTransactionDate;
    @XmlElement(name = "TransactionDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar      transactionDate;
    // BigDecimal keeps the exact decimal scale from the XML; compare with compareTo, since equals
    // also checks scale (1.0 differs from 1.00).
    @XmlElement(name = "Amount")
    protected BigDecimal                amount;
    @XmlElement(name = "PostedAmount")
    protected BigDecimal                postedAmount;
    @XmlElement(name = "Account")
    protected String                    account;
    // The element is spelled Versccount; the name must match the schema as it stands, even though
    // it looks unlike the other Vers* names.
    @XmlElement(name = "Versccount")
    protected String                    versccount;
    @XmlElement(name = "PostedDepreciation")
    protected BigDecimal                postedDepreciation;
    @XmlElement(name = "DeprAccount")
    protected String                    deprAccount;
    @XmlElement(name = "VersDeprAccount")
    protected String                    versDeprAccount;
    // Follows the same pattern as PostedDepreciation, each with its own account and Vers account
    // pair.
    @XmlElement(name = "PostedSDepreciation")
    protected BigDecimal                postedSDepreciation;
    @XmlElement(name = "SDeprAccount")
    protected String                    sDeprAccount;
    @XmlElement(name = "VersSDeprAccount")
    protected String                    versSDeprAccount;
    @XmlElement(name = "PostedTDepreciation")
    protected BigDecimal                postedTDepreciation;
    @XmlElement(name = "TDeprAccount")
    protected String                    tDeprAccount;
    @XmlElement(name = "VersTDeprAccount")
    protected String                    versTDeprAccount;
    // Quantity is decimal, not integer, so fractional values are accepted.
    @XmlElement(name = "Quantity")
    protected BigDecimal                quantity;
    @XmlElement(name = "Text")
    protected String                    text;
    @XmlElement(name = "Revenue")
    protected BigDecimal                revenue;
    @XmlElement(name = "Profit")
    protected BigDecimal                profit;
    @XmlElement(name = "Sponsorship")
    protected Integer                   sponsorship;
    @XmlElement(name = "Percentage")
    protected BigDecimal                percentage;
    @XmlElement(name = "CumDepr")
    protected BigDecimal                cumDepr;
    @XmlElement(name = "ResidualBookValue")
    protected BigDecimal                residualBookValue;
    @XmlElement(name = "ProDeprRetirement")
    protected BigDecimal                proDeprRetirement;
    @XmlElement(name = "CumDeprRetirement")
    protected BigDecimal                cumDeprRetirement;
    // The element name is InputDeprbegin with a lower-case b; it must match exactly.
    @XmlElement(name = "InputDeprbegin")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar      inputDeprbegin;
    @XmlElement(name = "InputRBV")
    protected BigDecimal                inputRBV;
    @XmlElement(name = "InputNewAssetNumber")
    protected String                    inputNewAssetNumber;
    @XmlElement(name = "InputNewAssetGroup")
    protected Integer                   inputNewAssetGroup;
    @XmlElement(name = "InputNewNumber")
    protected Integer                   inputNewNumber;
    @XmlElement(name = "InputNewName")
    protected String                    inputNewName;
    @XmlElement(name = "CreationDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar      creationDate;
    @XmlElement(name = "CreatedBy")
    protected String                    createdBy;
    // Boolean wrapper, so null, true and false are three distinct states.
    @XmlElement(name = "DiamantCompany")
    protected Boolean                   diamantCompany;
    @XmlElement(name = "MovementCompany")
    protected Integer                   movementCompany;
    @XmlElement(name = "ExternalAssetNumber")
    protected String                    externalAssetNumber;
    // Holds the per-DeprType rows; null when the element was absent.
    @XmlElement(name = "DeprTypeTab")
    protected ArrayOfMovementDeprType   deprTypeTab;

    /**
     * Gets the value of the assetnumber property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAssetnumber() {
        return assetnumber;
    }

    /**
     * Sets the value of the assetnumber property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAssetnumber(String value) {
        this.assetnumber = value;
    }

    /**
     * Gets the value of the deprType property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDeprType() {
        return deprType;
    }

    /**
     * Sets the value of the deprType property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDeprType(String value) {
        this.deprType = value;
    }

    /**
     * Gets the value of the postingnumber property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getPostingnumber() {
        return postingnumber;
    }

    /**
     * Sets the value of the postingnumber property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setPostingnumber(Integer value) {
        this.postingnumber = value;
    }

    /**
     * Gets the value of the movementType property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMovementType() {
        return movementType;
    }

    /**
     * Sets the value of the movementType property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMovementType(String value) {
        this.movementType = value;
    }

    /**
     * Gets the value of the provisional property.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public Boolean isProvisional() {
        // Returns Boolean; unboxing null in a condition throws NullPointerException.
        return provisional;
    }

    /**
     * Sets the value of the provisional property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setProvisional(Boolean value) {
        this.provisional = value;
    }

    /**
     * Gets the value of the reversal property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getReversal() {
        return reversal;
    }

    /**
     * Sets the value of the reversal property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setReversal(Integer value) {
        this.reversal = value;
    }

    /**
     * Gets the value of the transactionNumber property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTransactionNumber() {
        return transactionNumber;
    }

    /**
     * Sets the value of the transactionNumber property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setTransactionNumber(String value) {
        this.transactionNumber = value;
    }

    /**
     * Gets the value of the dvTransactionNumber property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getDVTransactionNumber() {
        // The method name carries the DV prefix in upper case, unlike the field.
        return dvTransactionNumber;
    }

    /**
     * Sets the value of the dvTransactionNumber property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setDVTransactionNumber(Integer value) {
        this.dvTransactionNumber = value;
    }

    /**
     * Gets the value of the faTransactionDate property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getFaTransactionDate() {
        // Returns the calendar held by the field, so changes made to it by callers show in this
        // object.
        return faTransactionDate;
    }

    /**
     * Sets the value of the faTransactionDate property.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setFaTransactionDate(XMLGregorianCalendar value) {
        this.faTransactionDate = value;
    }

    /**
     * Gets the value of the transactionDate property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getTransactionDate() {
        return transactionDate;
    }

    /**
     * Sets the value of the transactionDate property.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setTransactionDate(XMLGregorianCalendar value) {
        this.transactionDate = value;
    }

    /**
     * Gets the value of the amount property.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getAmount() {
        // Null when Amount was absent; a null check is needed before arithmetic.
        return amount;
    }

    /**
     * Sets the value of the amount property.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setAmount(BigDecimal value) {
        this.amount = value;
    }

    /**
     * Gets the value of the postedAmount property.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getPostedAmount() {
        return postedAmount;
    }

    /**
     * Sets the value of the postedAmount property.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setPostedAmount(BigDecimal value) {
        this.postedAmount = value;
    }

    /**
     * Gets the value of the account property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAccount() {
        return account;
    }

    /**
     * Sets the value of the account property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAccount(String value) {
        this.account = value;
    }

    /**
     * Gets the value of the versccount property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getVersccount() {
        // Uses the schema spelling Versccount.
        return versccount;
    }

    /**
     * Sets the value of the versccount property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setVersccount(String value) {
        this.versccount = value;
    }

    /**
     * Gets the value of the postedDepreciation property.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getPostedDepreciation() {
        return postedDepreciation;
    }

    /**
     * Sets the value of the postedDepreciation property.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setPostedDepreciation(BigDecimal value) {
        this.postedDepreciation = value;
    }

    /**
     * Gets the value of the deprAccount property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDeprAccount() {
        return deprAccount;
    }

    /**
     * Sets the value of the deprAccount property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDeprAccount(String value) {
        this.deprAccount = value;
    }

    /**
     * Gets the value of the versDeprAccount property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getVersDeprAccount() {
        return versDeprAccount;
    }

    /**
     * Sets the value of the versDeprAccount property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setVersDeprAccount(String value) {
        this.versDeprAccount = value;
    }

    /**
     * Gets the value of the postedSDepreciation property.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getPostedSDepreciation() {
        return postedSDepreciation;
    }

    /**
     * Sets the value of the postedSDepreciation property.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setPostedSDepreciation(BigDecimal value) {
        this.postedSDepreciation = value;
    }

    /**
     * Gets the value of the sDeprAccount property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSDeprAccount() {
        return sDeprAccount;
    }

    /**
     * Sets the value of the sDeprAccount property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSDeprAccount(String value) {
        this.sDeprAccount = value;
    }

    /**
     * Gets the value of the versSDeprAccount property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getVersSDeprAccount() {
        return versSDeprAccount;
    }

    /**
     * Sets the value of the versSDeprAccount property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setVersSDeprAccount(String value) {
        this.versSDeprAccount = value;
    }

    /**
     * Gets the value of the postedTDepreciation property.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getPostedTDepreciation() {
        return postedTDepreciation;
    }

    /**
     * Sets the value of the postedTDepreciation property.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setPostedTDepreciation(BigDecimal value) {
        this.postedTDepreciation = value;
    }

    /**
     * Gets the value of the tDeprAccount property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTDeprAccount() {
        return tDeprAccount;
    }

    /**
     * Sets the value of the tDeprAccount property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setTDeprAccount(String value) {
        this.tDeprAccount = value;
    }

    /**
     * Gets the value of the versTDeprAccount property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getVersTDeprAccount() {
        return versTDeprAccount;
    }

    /**
     * Sets the value of the versTDeprAccount property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setVersTDeprAccount(String value) {
        this.versTDeprAccount = value;
    }

    /**
     * Gets the value of the quantity property.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getQuantity() {
        return quantity;
    }

    /**
     * Sets the value of the quantity property.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setQuantity(BigDecimal value) {
        this.quantity = value;
    }

    /**
     * Gets the value of the text property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the value of the text property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setText(String value) {
        this.text = value;
    }

    /**
     * Gets the value of the revenue property.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getRevenue() {
        return revenue;
    }

    /**
     * Sets the value of the revenue property.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setRevenue(BigDecimal value) {
        this.revenue = value;
    }

    /**
     * Gets the value of the profit property.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getProfit() {
        return profit;
    }

    /**
     * Sets the value of the profit property.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setProfit(BigDecimal value) {
        this.profit = value;
    }

    /**
     * Gets the value of the sponsorship property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getSponsorship() {
        return sponsorship;
    }

    /**
     * Sets the value of the sponsorship property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setSponsorship(Integer value) {
        this.sponsorship = value;
    }

    /**
     * Gets the value of the percentage property.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getPercentage() {
        // The unit or scale of the value is not fixed here; it is kept as sent.
        return percentage;
    }

    /**
     * Sets the value of the percentage property.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setPercentage(BigDecimal value) {
        this.percentage = value;
    }

    /**
     * Gets the value of the cumDepr property.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getCumDepr() {
        return cumDepr;
    }

    /**
     * Sets the value of the cumDepr property.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setCumDepr(BigDecimal value) {
        this.cumDepr = value;
    }

    /**
     * Gets the value of the residualBookValue property.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getResidualBookValue() {
        return residualBookValue;
    }

    /**
     * Sets the value of the residualBookValue property.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setResidualBookValue(BigDecimal value) {
        this.residualBookValue = value;
    }

    /**
     * Gets the value of the proDeprRetirement property.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getProDeprRetirement() {
        return proDeprRetirement;
    }

    /**
     * Sets the value of the proDeprRetirement property.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setProDeprRetirement(BigDecimal value) {
        this.proDeprRetirement = value;
    }

    /**
     * Gets the value of the cumDeprRetirement property.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getCumDeprRetirement() {
        return cumDeprRetirement;
    }

    /**
     * Sets the value of the cumDeprRetirement property.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setCumDeprRetirement(BigDecimal value) {
        this.cumDeprRetirement = value;
    }

    /**
     * Gets the value of the inputDeprbegin property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getInputDeprbegin() {
        return inputDeprbegin;
    }

    /**
     * Sets the value of the inputDeprbegin property.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setInputDeprbegin(XMLGregorianCalendar value) {
        this.inputDeprbegin = value;
    }

    /**
     * Gets the value of the inputRBV property.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getInputRBV() {
        return inputRBV;
    }

    /**
     * Sets the value of the inputRBV property.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setInputRBV(BigDecimal value) {
        this.inputRBV = value;
    }

    /**
     * Gets the value of the inputNewAssetNumber property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getInputNewAssetNumber() {
        return inputNewAssetNumber;
    }

    /**
     * Sets the value of the inputNewAssetNumber property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setInputNewAssetNumber(String value) {
        this.inputNewAssetNumber = value;
    }

    /**
     * Gets the value of the inputNewAssetGroup property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getInputNewAssetGroup() {
        return inputNewAssetGroup;
    }

    /**
     * Sets the value of the inputNewAssetGroup property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setInputNewAssetGroup(Integer value) {
        this.inputNewAssetGroup = value;
    }

    /**
     * Gets the value of the inputNewNumber property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getInputNewNumber() {
        return inputNewNumber;
    }

    /**
     * Sets the value of the inputNewNumber property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setInputNewNumber(Integer value) {
        this.inputNewNumber = value;
    }

    /**
     * Gets the value of the inputNewName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getInputNewName() {
        return inputNewName;
    }

    /**
     * Sets the value of the inputNewName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setInputNewName(String value) {
        this.inputNewName = value;
    }

    /**
     * Gets the value of the creationDate property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getCreationDate() {
        return creationDate;
    }

    /**
     * Sets the value of the creationDate property.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setCreationDate(XMLGregorianCalendar value) {
        this.creationDate = value;
    }

    /**
     * Gets the value of the createdBy property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * Sets the value of the createdBy property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCreatedBy(String value) {
        this.createdBy = value;
    }

    /**
     * Gets the value of the diamantCompany property.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public Boolean isDiamantCompany() {
        // Null when DiamantCompany was absent; check before unboxing.
        return diamantCompany;
    }

    /**
     * Sets the value of the diamantCompany property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setDiamantCompany(Boolean value) {
        this.diamantCompany = value;
    }

    /**
     * Gets the value of the movementCompany property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getMovementCompany() {
        return movementCompany;
    }

    /**
     * Sets the value of the movementCompany property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setMovementCompany(Integer value) {
        this.movementCompany = value;
    }

    /**
     * Gets the value of the externalAssetNumber property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getExternalAssetNumber() {
        return externalAssetNumber;
    }

    /**
     * Sets the value of the externalAssetNumber property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setExternalAssetNumber(String value) {
        this.externalAssetNumber = value;
    }

    /**
     * Gets the value of the deprTypeTab property.
     *
     * @return possible object is
     * {@link ArrayOfMovementDeprType }
     */
    public ArrayOfMovementDeprType getDeprTypeTab() {
        // Returns the wrapper object, not a copy.
        return deprTypeTab;
    }

    /**
     * Sets the value of the deprTypeTab property.
     *
     * @param value allowed object is
     *              {@link ArrayOfMovementDeprType }
     */
    public void setDeprTypeTab(ArrayOfMovementDeprType value) {
        this.deprTypeTab = value;
    }

}
