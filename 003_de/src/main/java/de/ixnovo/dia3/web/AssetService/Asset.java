package de.ixnovo.dia3.web.AssetService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * JAXB binds the fields directly, so the getters and setters are never used during marshalling and
 * unmarshalling. Any logic added to an accessor is skipped when XML is read or written. The
 * propOrder list fixes the order of the child elements in the output, and it must name every bound
 * field exactly once by its Java field name, not its element name. A field that is added, renamed
 * or removed without updating this list makes the JAXB context fail to build for this type.
 * Reordering the list changes the element sequence that a schema-validating peer expects.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Asset", propOrder = {
        "assetGroup",
        "assetNoRange",
        "assetType",
        "assetNumber",
        "additionalNumber",
        "designation",
        "designation2",
        "state",
        "quantity",
        "finishedFrom",
        "oldAssetEntry",
        "deleteRegistered",
        "assetAccount",
        "balanceSheetItem",
        "faTransactionDate",
        "acquisitionDate",
        "supplier",
        "persAccount",
        "branch",
        "serialNumber",
        "selection",
        "matchcode",
        "promotionMeasure",
        "indexRV",
        "manualRV",
        "scrapValue",
        "leasContractStart",
        "leasInstallment",
        "leasInterval",
        "leasNoInstallments",
        "leasInterestRate",
        "leasCashvalue",
        "insurance",
        "insuranceNo",
        "lifespanFrom",
        "lifespanUntil",
        "riskCategory",
        "assetLocation",
        "indexInsurance",
        "insuranceBase",
        "manInsuranceValue",
        "assessedValue",
        "text",
        "manPropertyValue",
        "cutoffPercentage",
        "cutoffValue",
        "propertyValue",
        "deprType",
        "amountOfYears",
        "previewStartYear",
        "toPeriod",
        "fromPeriod",
        "recordedDepr",
        "cancelled",
        "viewType",
        "showAdditionalNumbers",
        "lockingUp",
        "orderDate",
        "changeDate",
        "changedBy",
        "assetChoice",
        "producer",
        "deprTypeTab",
        "costCenterTab",
        "invTaxCreditTab",
        "movementTab",
        "storedMovementTab",
        "previewTab",
        "deprValuesTab"
})
public class Asset extends ServiceData {

    //region der eigentliche Anlagegegenstand
    @XmlElement(name = "AssetGroup")
    protected Integer assetGroup;
    // Every scalar here is a wrapper type rather than a primitive, so an element missing from the
    // XML stays null instead of turning into 0 or false. Code that reads these values must allow
    // for null before unboxing. The element name is spelled in upper camel case and differs from
    // the field name, so a rename on the Java side alone leaves the wire format unchanged.
    @XmlElement(name = "AssetNoRange")
    protected Integer assetNoRange;
    // Kept as text, so any leading zeros or letters in the value survive the round trip unchanged.
    @XmlElement(name = "AssetType")
    protected String assetType;
    // The asset number is a String rather than a number, so comparisons and sorting are lexical;
    // "10" sorts before "9".
    @XmlElement(name = "AssetNumber")
    protected String assetNumber;
    // An Integer, unlike assetNumber, so a missing element gives null rather than an empty string.
    @XmlElement(name = "AdditionalNumber")
    protected Integer additionalNumber;
    @XmlElement(name = "Designation")
    protected String designation;
    @XmlElement(name = "Designation2")
    protected String designation2;
    @XmlElement(name = "State")
    protected String state;
    // BigDecimal keeps the exact decimal scale sent in the XML, for example 1.50 stays 1.50.
    // Comparing two quantities with equals therefore treats 1.5 and 1.50 as different; compareTo
    // treats them as equal.
    @XmlElement(name = "Quantity")
    protected BigDecimal quantity;
    // Mapped to xs:dateTime, so the time of day and an optional timezone offset are carried along
    // with the date. A value without an offset has an undefined timezone, and comparisons against
    // values that do have one can come out indeterminate.
    @XmlElement(name = "FinishedFrom")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar finishedFrom;
    // The accessor for this Boolean uses the is prefix but returns a wrapper that can be null, so
    // a test such as if (isOldAssetEntry()) throws NullPointerException when the element was
    // absent.
    @XmlElement(name = "OldAssetEntry")
    protected Boolean oldAssetEntry;
    // Like the other Boolean flags, this is null when the element is absent and is not the same as
    // false.
    @XmlElement(name = "DeleteRegistered")
    protected Boolean deleteRegistered;
    @XmlElement(name = "AssetAccount")
    protected String assetAccount;
    @XmlElement(name = "BalanceSheetItem")
    protected String balanceSheetItem;
    // Same dateTime mapping as finishedFrom; the time part is kept even where only a date might be
    // meant.
    @XmlElement(name = "FaTransactionDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar faTransactionDate;
    // The date of acquisition, carried as xs:dateTime with the same timezone caveats as the other
    // date fields.
    @XmlElement(name = "AcquisitionDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar acquisitionDate;
    @XmlElement(name = "Supplier")
    protected String supplier;
    @XmlElement(name = "PersAccount")
    protected String persAccount;
    @XmlElement(name = "Branch")
    protected String branch;
    @XmlElement(name = "SerialNumber")
    protected String serialNumber;
    @XmlElement(name = "Selection")
    protected String selection;
    @XmlElement(name = "Matchcode")
    protected String matchcode;
    // Integer-typed key fields such as this one are null when absent, and 0 is a distinct value
    // that is sent as an element.
    @XmlElement(name = "PromotionMeasure")
    protected Integer promotionMeasure;
    @XmlElement(name = "IndexRV")
    protected Integer indexRV;
    // A BigDecimal amount; its scale is taken as received and is not normalised here.
    @XmlElement(name = "ManualRV")
    protected BigDecimal manualRV;
    @XmlElement(name = "ScrapValue")
    protected BigDecimal scrapValue;
    // Starts the group of leas fields. Nothing in this class ties them together; each may be set
    // or null on its own.
    @XmlElement(name = "LeasContractStart")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar leasContractStart;
    @XmlElement(name = "LeasInstallment")
    protected BigDecimal leasInstallment;
    // A plain Integer with no range check; zero or negative values are stored as given.
    @XmlElement(name = "LeasInterval")
    protected Integer leasInterval;
    // Stored without validation, so it may disagree with leasInstallment or leasInterval.
    @XmlElement(name = "LeasNoInstallments")
    protected Integer leasNoInstallments;
    // A BigDecimal rate; the class does not fix whether it is a fraction or a percentage.
    @XmlElement(name = "LeasInterestRate")
    protected BigDecimal leasInterestRate;
    // Typed as String, unlike the other lease amounts which are BigDecimal, so any numeric use
    // needs explicit parsing and must handle null and non-numeric text.
    @XmlElement(name = "LeasCashvalue")
    protected String leasCashvalue;
    @XmlElement(name = "Insurance")
    protected Integer insurance;
    @XmlElement(name = "InsuranceNo")
    protected String insuranceNo;
    // Together with lifespanUntil this gives a range, but no order between the two bounds is
    // enforced here.
    @XmlElement(name = "LifespanFrom")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar lifespanFrom;
    // May be earlier than lifespanFrom or null independently of it; callers must check this
    // themselves.
    @XmlElement(name = "LifespanUntil")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar lifespanUntil;
    @XmlElement(name = "RiskCategory")
    protected Integer riskCategory;
    @XmlElement(name = "AssetLocation")
    protected Integer assetLocation;
    @XmlElement(name = "IndexInsurance")
    protected Integer indexInsurance;
    @XmlElement(name = "InsuranceBase")
    protected String insuranceBase;
    // A manual value held alongside indexInsurance and insuranceBase; this class applies no
    // precedence between them.
    @XmlElement(name = "ManInsuranceValue")
    protected BigDecimal manInsuranceValue;
    @XmlElement(name = "AssessedValue")
    protected BigDecimal assessedValue;
    @XmlElement(name = "Text")
    protected String text;
    // Sits next to propertyValue; which of the two applies is not decided in this class.
    @XmlElement(name = "ManPropertyValue")
    protected BigDecimal manPropertyValue;
    // Stored independently of cutoffValue, and nothing here keeps the two consistent.
    @XmlElement(name = "CutoffPercentage")
    protected BigDecimal cutoffPercentage;
    @XmlElement(name = "CutoffValue")
    protected BigDecimal cutoffValue;
    @XmlElement(name = "PropertyValue")
    protected BigDecimal propertyValue;
    @XmlElement(name = "DeprType")
    protected String deprType;
    @XmlElement(name = "AmountOfYears")
    protected Integer amountOfYears;
    @XmlElement(name = "PreviewStartYear")
    protected Integer previewStartYear;
    // Periods are Strings, so toPeriod and fromPeriod compare lexically. Their listing order in
    // propOrder is toPeriod first, and that is the order they appear in the XML.
    @XmlElement(name = "ToPeriod")
    protected String toPeriod;
    @XmlElement(name = "FromPeriod")
    protected String fromPeriod;
    // Stored as a nullable Boolean, so callers must treat null separately from false.
    @XmlElement(name = "RecordedDepr")
    protected Boolean recordedDepr;
    @XmlElement(name = "Cancelled")
    protected Boolean cancelled;
    @XmlElement(name = "ViewType")
    protected String viewType;
    @XmlElement(name = "ShowAdditionalNumbers")
    protected Boolean showAdditionalNumbers;
    // Another xs:dateTime field despite the name; it is null when absent.
    @XmlElement(name = "LockingUp")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar lockingUp;
    @XmlElement(name = "OrderDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar orderDate;
    // Set only through the setter or by unmarshalling; nothing in this class updates it when other
    // fields change.
    @XmlElement(name = "ChangeDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar changeDate;
    // Free text with no format enforced here.
    @XmlElement(name = "ChangedBy")
    protected String changedBy;
    @XmlElement(name = "AssetChoice")
    protected String assetChoice;
    @XmlElement(name = "Producer")
    protected String producer;
    //endregion

    @XmlElement(name = "DeprTypeTab")
    protected ArrayOfAssetDeprType deprTypeTab;
    // Each entry is an AssetCCe, which carries its own fromPeriod.
    @XmlElement(name = "CostCenterTab")
    protected ArrayOfAssetCCe costCenterTab;
    @XmlElement(name = "InvTaxCreditTab")
    protected ArrayOfInvestTaxCredit invTaxCreditTab;
    // movementTab and storedMovementTab share the same container type but are separate elements.
    // Assigning the same instance to both makes them alias one another.
    @XmlElement(name = "MovementTab")
    protected ArrayOfMovement movementTab;
    // Marshalled after movementTab, because propOrder places it there.
    @XmlElement(name = "StoredMovementTab")
    protected ArrayOfMovement storedMovementTab;
    // previewTab and deprValuesTab share the ArrayOfAssetPreview type and are told apart only by
    // their element names.
    @XmlElement(name = "PreviewTab")
    protected ArrayOfAssetPreview previewTab;
    @XmlElement(name = "DeprValuesTab")
    protected ArrayOfAssetPreview deprValuesTab;

    /**
     * Ruft den Wert der assetGroup-Eigenschaft ab.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getAssetGroup() {
        // Returns the field itself with no defaulting, so null comes back when the element was
        // absent.
        return assetGroup;
    }

    /**
     * Legt den Wert der assetGroup-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setAssetGroup(Integer value) {
        // Stores the argument as given; null is accepted and clears the value.
        this.assetGroup = value;
    }

    /**
     * Ruft den Wert der assetNoRange-Eigenschaft ab.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getAssetNoRange() {
        return assetNoRange;
    }

    /**
     * Legt den Wert der assetNoRange-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setAssetNoRange(Integer value) {
        this.assetNoRange = value;
    }

    /**
     * Ruft den Wert der assetType-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAssetType() {
        return assetType;
    }

    /**
     * Legt den Wert der assetType-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAssetType(String value) {
        this.assetType = value;
    }

    /**
     * Ruft den Wert der assetNumber-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAssetNumber() {
        return assetNumber;
    }

    /**
     * Legt den Wert der assetNumber-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAssetNumber(String value) {
        this.assetNumber = value;
    }

    /**
     * Ruft den Wert der additionalNumber-Eigenschaft ab.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getAdditionalNumber() {
        return additionalNumber;
    }

    /**
     * Legt den Wert der additionalNumber-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setAdditionalNumber(Integer value) {
        this.additionalNumber = value;
    }

    /**
     * Ruft den Wert der designation-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDesignation() {
        return designation;
    }

    /**
     * Legt den Wert der designation-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDesignation(String value) {
        this.designation = value;
    }

    /**
     * Ruft den Wert der designation2-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDesignation2() {
        return designation2;
    }

    /**
     * Legt den Wert der designation2-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDesignation2(String value) {
        this.designation2 = value;
    }

    /**
     * Ruft den Wert der state-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getState() {
        return state;
    }

    /**
     * Legt den Wert der state-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setState(String value) {
        this.state = value;
    }

    /**
     * Ruft den Wert der quantity-Eigenschaft ab.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getQuantity() {
        return quantity;
    }

    /**
     * Legt den Wert der quantity-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setQuantity(BigDecimal value) {
        this.quantity = value;
    }

    /**
     * Ruft den Wert der finishedFrom-Eigenschaft ab.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getFinishedFrom() {
        // The returned XMLGregorianCalendar is the stored instance and is mutable. Changing it
        // through this reference alters the asset as well.
        return finishedFrom;
    }

    /**
     * Legt den Wert der finishedFrom-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setFinishedFrom(XMLGregorianCalendar value) {
        // Keeps the reference it is given, so later changes the caller makes to the calendar show
        // up here too.
        this.finishedFrom = value;
    }

    /**
     * Ruft den Wert der oldAssetEntry-Eigenschaft ab.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isOldAssetEntry() {
        // Returns Boolean, not boolean. Use Boolean.TRUE.equals(isOldAssetEntry()) for a test that
        // is safe against null.
        return oldAssetEntry;
    }

    /**
     * Legt den Wert der oldAssetEntry-Eigenschaft fest.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setOldAssetEntry(Boolean value) {
        this.oldAssetEntry = value;
    }

    /**
     * Ruft den Wert der deleteRegistered-Eigenschaft ab.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isDeleteRegistered() {
        return deleteRegistered;
    }

    /**
     * Legt den Wert der deleteRegistered-Eigenschaft fest.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setDeleteRegistered(Boolean value) {
        this.deleteRegistered = value;
    }

    /**
     * Ruft den Wert der assetAccount-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAssetAccount() {
        return assetAccount;
    }

    /**
     * Legt den Wert der assetAccount-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAssetAccount(String value) {
        this.assetAccount = value;
    }

    /**
     * Ruft den Wert der balanceSheetItem-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getBalanceSheetItem() {
        return balanceSheetItem;
    }

    /**
     * Legt den Wert der balanceSheetItem-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setBalanceSheetItem(String value) {
        this.balanceSheetItem = value;
    }

    /**
     * Ruft den Wert der faTransactionDate-Eigenschaft ab.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getFaTransactionDate() {
        return faTransactionDate;
    }

    /**
     * Legt den Wert der faTransactionDate-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setFaTransactionDate(XMLGregorianCalendar value) {
        this.faTransactionDate = value;
    }

    /**
     * Ruft den Wert der acquisitionDate-Eigenschaft ab.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getAcquisitionDate() {
        return acquisitionDate;
    }

    /**
     * Legt den Wert der acquisitionDate-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setAcquisitionDate(XMLGregorianCalendar value) {
        this.acquisitionDate = value;
    }

    /**
     * Ruft den Wert der supplier-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSupplier() {
        return supplier;
    }

    /**
     * Legt den Wert der supplier-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSupplier(String value) {
        this.supplier = value;
    }

    /**
     * Ruft den Wert der persAccount-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPersAccount() {
        return persAccount;
    }

    /**
     * Legt den Wert der persAccount-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPersAccount(String value) {
        this.persAccount = value;
    }

    /**
     * Ruft den Wert der branch-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getBranch() {
        return branch;
    }

    /**
     * Legt den Wert der branch-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setBranch(String value) {
        this.branch = value;
    }

    /**
     * Ruft den Wert der serialNumber-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Legt den Wert der serialNumber-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSerialNumber(String value) {
        this.serialNumber = value;
    }

    /**
     * Ruft den Wert der selection-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSelection() {
        return selection;
    }

    /**
     * Legt den Wert der selection-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSelection(String value) {
        this.selection = value;
    }

    /**
     * Ruft den Wert der matchcode-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMatchcode() {
        return matchcode;
    }

    /**
     * Legt den Wert der matchcode-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMatchcode(String value) {
        this.matchcode = value;
    }

    /**
     * Ruft den Wert der promotionMeasure-Eigenschaft ab.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getPromotionMeasure() {
        return promotionMeasure;
    }

    /**
     * Legt den Wert der promotionMeasure-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setPromotionMeasure(Integer value) {
        this.promotionMeasure = value;
    }

    /**
     * Ruft den Wert der indexRV-Eigenschaft ab.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getIndexRV() {
        return indexRV;
    }

    /**
     * Legt den Wert der indexRV-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setIndexRV(Integer value) {
        this.indexRV = value;
    }

    /**
     * Ruft den Wert der manualRV-Eigenschaft ab.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getManualRV() {
        return manualRV;
    }

    /**
     * Legt den Wert der manualRV-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setManualRV(BigDecimal value) {
        this.manualRV = value;
    }

    /**
     * Ruft den Wert der scrapValue-Eigenschaft ab.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getScrapValue() {
        return scrapValue;
    }

    /**
     * Legt den Wert der scrapValue-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setScrapValue(BigDecimal value) {
        this.scrapValue = value;
    }

    /**
     * Ruft den Wert der leasContractStart-Eigenschaft ab.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getLeasContractStart() {
        return leasContractStart;
    }

    /**
     * Legt den Wert der leasContractStart-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setLeasContractStart(XMLGregorianCalendar value) {
        this.leasContractStart = value;
    }

    /**
     * Ruft den Wert der leasInstallment-Eigenschaft ab.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getLeasInstallment() {
        return leasInstallment;
    }

    /**
     * Legt den Wert der leasInstallment-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setLeasInstallment(BigDecimal value) {
        this.leasInstallment = value;
    }

    /**
     * Ruft den Wert der leasInterval-Eigenschaft ab.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getLeasInterval() {
        return leasInterval;
    }

    /**
     * Legt den Wert der leasInterval-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setLeasInterval(Integer value) {
        this.leasInterval = value;
    }

    /**
     * Ruft den Wert der leasNoInstallments-Eigenschaft ab.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getLeasNoInstallments() {
        return leasNoInstallments;
    }

    /**
     * Legt den Wert der leasNoInstallments-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setLeasNoInstallments(Integer value) {
        this.leasNoInstallments = value;
    }

    /**
     * Ruft den Wert der leasInterestRate-Eigenschaft ab.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getLeasInterestRate() {
        return leasInterestRate;
    }

    /**
     * Legt den Wert der leasInterestRate-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setLeasInterestRate(BigDecimal value) {
        this.leasInterestRate = value;
    }

    /**
     * Ruft den Wert der leasCashvalue-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getLeasCashvalue() {
        return leasCashvalue;
    }

    /**
     * Legt den Wert der leasCashvalue-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setLeasCashvalue(String value) {
        this.leasCashvalue = value;
    }

    /**
     * Ruft den Wert der insurance-Eigenschaft ab.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getInsurance() {
        return insurance;
    }

    /**
     * Legt den Wert der insurance-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setInsurance(Integer value) {
        this.insurance = value;
    }

    /**
     * Ruft den Wert der insuranceNo-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getInsuranceNo() {
        return insuranceNo;
    }

    /**
     * Legt den Wert der insuranceNo-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setInsuranceNo(String value) {
        this.insuranceNo = value;
    }

    /**
     * Ruft den Wert der lifespanFrom-Eigenschaft ab.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getLifespanFrom() {
        return lifespanFrom;
    }

    /**
     * Legt den Wert der lifespanFrom-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setLifespanFrom(XMLGregorianCalendar value) {
        this.lifespanFrom = value;
    }

    /**
     * Ruft den Wert der lifespanUntil-Eigenschaft ab.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getLifespanUntil() {
        return lifespanUntil;
    }

    /**
     * Legt den Wert der lifespanUntil-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setLifespanUntil(XMLGregorianCalendar value) {
        this.lifespanUntil = value;
    }

    /**
     * Ruft den Wert der riskCategory-Eigenschaft ab.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getRiskCategory() {
        return riskCategory;
    }

    /**
     * Legt den Wert der riskCategory-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setRiskCategory(Integer value) {
        this.riskCategory = value;
    }

    /**
     * Ruft den Wert der assetLocation-Eigenschaft ab.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getAssetLocation() {
        return assetLocation;
    }

    /**
     * Legt den Wert der assetLocation-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setAssetLocation(Integer value) {
        this.assetLocation = value;
    }

    /**
     * Ruft den Wert der indexInsurance-Eigenschaft ab.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getIndexInsurance() {
        return indexInsurance;
    }

    /**
     * Legt den Wert der indexInsurance-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setIndexInsurance(Integer value) {
        this.indexInsurance = value;
    }

    /**
     * Ruft den Wert der insuranceBase-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getInsuranceBase() {
        return insuranceBase;
    }

    /**
     * Legt den Wert der insuranceBase-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setInsuranceBase(String value) {
        this.insuranceBase = value;
    }

    /**
     * Ruft den Wert der manInsuranceValue-Eigenschaft ab.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getManInsuranceValue() {
        return manInsuranceValue;
    }

    /**
     * Legt den Wert der manInsuranceValue-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setManInsuranceValue(BigDecimal value) {
        this.manInsuranceValue = value;
    }

    /**
     * Ruft den Wert der assessedValue-Eigenschaft ab.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getAssessedValue() {
        return assessedValue;
    }

    /**
     * Legt den Wert der assessedValue-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setAssessedValue(BigDecimal value) {
        this.assessedValue = value;
    }

    /**
     * Ruft den Wert der text-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getText() {
        return text;
    }

    /**
     * Legt den Wert der text-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setText(String value) {
        this.text = value;
    }

    /**
     * Ruft den Wert der manPropertyValue-Eigenschaft ab.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getManPropertyValue() {
        return manPropertyValue;
    }

    /**
     * Legt den Wert der manPropertyValue-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setManPropertyValue(BigDecimal value) {
        this.manPropertyValue = value;
    }

    /**
     * Ruft den Wert der cutoffPercentage-Eigenschaft ab.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getCutoffPercentage() {
        return cutoffPercentage;
    }

    /**
     * Legt den Wert der cutoffPercentage-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setCutoffPercentage(BigDecimal value) {
        this.cutoffPercentage = value;
    }

    /**
     * Ruft den Wert der cutoffValue-Eigenschaft ab.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getCutoffValue() {
        return cutoffValue;
    }

    /**
     * Legt den Wert der cutoffValue-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setCutoffValue(BigDecimal value) {
        this.cutoffValue = value;
    }

    /**
     * Ruft den Wert der propertyValue-Eigenschaft ab.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getPropertyValue() {
        return propertyValue;
    }

    /**
     * Legt den Wert der propertyValue-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setPropertyValue(BigDecimal value) {
        this.propertyValue = value;
    }

    /**
     * Ruft den Wert der deprType-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDeprType() {
        return deprType;
    }

    /**
     * Legt den Wert der deprType-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDeprType(String value) {
        this.deprType = value;
    }

    /**
     * Ruft den Wert der amountOfYears-Eigenschaft ab.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getAmountOfYears() {
        return amountOfYears;
    }

    /**
     * Legt den Wert der amountOfYears-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setAmountOfYears(Integer value) {
        this.amountOfYears = value;
    }

    /**
     * Ruft den Wert der previewStartYear-Eigenschaft ab.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getPreviewStartYear() {
        return previewStartYear;
    }

    /**
     * Legt den Wert der previewStartYear-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setPreviewStartYear(Integer value) {
        this.previewStartYear = value;
    }

    /**
     * Ruft den Wert der toPeriod-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getToPeriod() {
        return toPeriod;
    }

    /**
     * Legt den Wert der toPeriod-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setToPeriod(String value) {
        this.toPeriod = value;
    }

    /**
     * Ruft den Wert der fromPeriod-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getFromPeriod() {
        return fromPeriod;
    }

    /**
     * Legt den Wert der fromPeriod-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setFromPeriod(String value) {
        this.fromPeriod = value;
    }

    /**
     * Ruft den Wert der recordedDepr-Eigenschaft ab.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isRecordedDepr() {
        // May return null; with the is prefix on a Boolean wrapper, some bean tools do not detect
        // this as a property, but JAXB is not affected because it binds the field.
        return recordedDepr;
    }

    /**
     * Legt den Wert der recordedDepr-Eigenschaft fest.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setRecordedDepr(Boolean value) {
        this.recordedDepr = value;
    }

    /**
     * Ruft den Wert der cancelled-Eigenschaft ab.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isCancelled() {
        return cancelled;
    }

    /**
     * Legt den Wert der cancelled-Eigenschaft fest.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setCancelled(Boolean value) {
        this.cancelled = value;
    }

    /**
     * Ruft den Wert der viewType-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getViewType() {
        return viewType;
    }

    /**
     * Legt den Wert der viewType-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setViewType(String value) {
        this.viewType = value;
    }

    /**
     * Ruft den Wert der showAdditionalNumbers-Eigenschaft ab.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isShowAdditionalNumbers() {
        return showAdditionalNumbers;
    }

    /**
     * Legt den Wert der showAdditionalNumbers-Eigenschaft fest.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setShowAdditionalNumbers(Boolean value) {
        this.showAdditionalNumbers = value;
    }

    /**
     * Ruft den Wert der lockingUp-Eigenschaft ab.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getLockingUp() {
        return lockingUp;
    }

    /**
     * Legt den Wert der lockingUp-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setLockingUp(XMLGregorianCalendar value) {
        this.lockingUp = value;
    }

    /**
     * Ruft den Wert der orderDate-Eigenschaft ab.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getOrderDate() {
        return orderDate;
    }

    /**
     * Legt den Wert der orderDate-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setOrderDate(XMLGregorianCalendar value) {
        this.orderDate = value;
    }

    /**
     * Ruft den Wert der changeDate-Eigenschaft ab.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getChangeDate() {
        return changeDate;
    }

    /**
     * Legt den Wert der changeDate-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setChangeDate(XMLGregorianCalendar value) {
        this.changeDate = value;
    }

    /**
     * Ruft den Wert der changedBy-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getChangedBy() {
        return changedBy;
    }

    /**
     * Legt den Wert der changedBy-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setChangedBy(String value) {
        this.changedBy = value;
    }

    /**
     * Ruft den Wert der assetChoice-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAssetChoice() {
        return assetChoice;
    }

    /**
     * Legt den Wert der assetChoice-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAssetChoice(String value) {
        this.assetChoice = value;
    }

    /**
     * Ruft den Wert der producer-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getProducer() {
        return producer;
    }

    /**
     * Legt den Wert der producer-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setProducer(String value) {
        this.producer = value;
    }

    /**
     * Ruft den Wert der deprTypeTab-Eigenschaft ab.
     *
     * @return possible object is
     * {@link ArrayOfAssetDeprType }
     */
    public ArrayOfAssetDeprType getDeprTypeTab() {
        // Returns the container object itself, so changes to its list are visible in this asset.
        return deprTypeTab;
    }

    /**
     * Legt den Wert der deprTypeTab-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link ArrayOfAssetDeprType }
     */
    public void setDeprTypeTab(ArrayOfAssetDeprType value) {
        // Replaces the whole container; passing null removes the element from the XML output.
        this.deprTypeTab = value;
    }

    /**
     * Ruft den Wert der costCenterTab-Eigenschaft ab.
     *
     * @return possible object is
     * {@link ArrayOfAssetCCe }
     */
    public ArrayOfAssetCCe getCostCenterTab() {
        return costCenterTab;
    }

    /**
     * Legt den Wert der costCenterTab-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link ArrayOfAssetCCe }
     */
    public void setCostCenterTab(ArrayOfAssetCCe value) {
        this.costCenterTab = value;
    }

    /**
     * Ruft den Wert der invTaxCreditTab-Eigenschaft ab.
     *
     * @return possible object is
     * {@link ArrayOfInvestTaxCredit }
     */
    public ArrayOfInvestTaxCredit getInvTaxCreditTab() {
        return invTaxCreditTab;
    }

    /**
     * Legt den Wert der invTaxCreditTab-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link ArrayOfInvestTaxCredit }
     */
    public void setInvTaxCreditTab(ArrayOfInvestTaxCredit value) {
        this.invTaxCreditTab = value;
    }

    /**
     * Ruft den Wert der movementTab-Eigenschaft ab.
     *
     * @return possible object is
     * {@link ArrayOfMovement }
     */
    public ArrayOfMovement getMovementTab() {
        return movementTab;
    }

    /**
     * Legt den Wert der movementTab-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link ArrayOfMovement }
     */
    public void setMovementTab(ArrayOfMovement value) {
        // Stores the reference only; the same container passed to setStoredMovementTab is then
        // shared by both fields.
        this.movementTab = value;
    }

    /**
     * Ruft den Wert der storedMovementTab-Eigenschaft ab.
     *
     * @return possible object is
     * {@link ArrayOfMovement }
     */
    public ArrayOfMovement getStoredMovementTab() {
        return storedMovementTab;
    }

    /**
     * Legt den Wert der storedMovementTab-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link ArrayOfMovement }
     */
    public void setStoredMovementTab(ArrayOfMovement value) {
        this.storedMovementTab = value;
    }

    /**
     * Ruft den Wert der previewTab-Eigenschaft ab.
     *
     * @return possible object is
     * {@link ArrayOfAssetPreview }
     */
    public ArrayOfAssetPreview getPreviewTab() {
        return previewTab;
    }

    /**
     * Legt den Wert der previewTab-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link ArrayOfAssetPreview }
     */
    public void setPreviewTab(ArrayOfAssetPreview value) {
        this.previewTab = value;
    }

    /**
     * Ruft den Wert der deprValuesTab-Eigenschaft ab.
     *
     * @return possible object is
     * {@link ArrayOfAssetPreview }
     */
    public ArrayOfAssetPreview getDeprValuesTab() {
        return deprValuesTab;
    }

    /**
     * Legt den Wert der deprValuesTab-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link ArrayOfAssetPreview }
     */
    public void setDeprValuesTab(ArrayOfAssetPreview value) {
        this.deprValuesTab = value;
    }
}
