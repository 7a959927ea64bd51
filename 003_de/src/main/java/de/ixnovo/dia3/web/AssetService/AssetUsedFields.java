package de.ixnovo.dia3.web.AssetService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB reads and writes these fields directly, so the getters and setters below
 * play no part in binding; propOrder must list every field name exactly once, in the XML element
 * order, or the JAXB context fails to build.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AssetUsedFields", propOrder = {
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
public class AssetUsedFields
    extends ServiceDataUsedFields {

    // Each field below is a String marker naming whether that asset property takes part in a load
    // or save; a null field is left out of the XML entirely.
    @XmlElement(name = "AssetGroup")
    protected String assetGroup;
    // The XML element names here start with a capital letter while the Java fields do not;
    // changing either side alone breaks binding against the service.
    @XmlElement(name = "AssetNoRange")
    protected String assetNoRange;
    @XmlElement(name = "AssetType")
    protected String assetType;
    @XmlElement(name = "AssetNumber")
    protected String assetNumber;
    @XmlElement(name = "AdditionalNumber")
    protected String additionalNumber;
    @XmlElement(name = "Designation")
    protected String designation;
    @XmlElement(name = "Designation2")
    protected String designation2;
    @XmlElement(name = "State")
    protected String state;
    // Quantity is a String here, like every other marker, even though the matching Asset value is
    // numeric; this class only carries the selection, not the data.
    @XmlElement(name = "Quantity")
    protected String quantity;
    @XmlElement(name = "FinishedFrom")
    protected String finishedFrom;
    @XmlElement(name = "OldAssetEntry")
    protected String oldAssetEntry;
    @XmlElement(name = "DeleteRegistered")
    protected String deleteRegistered;
    @XmlElement(name = "AssetAccount")
    protected String assetAccount;
    @XmlElement(name = "BalanceSheetItem")
    protected String balanceSheetItem;
    // Dates are also flagged by String markers; the actual date values travel on Asset, not in
    // this class.
    @XmlElement(name = "FaTransactionDate")
    protected String faTransactionDate;
    @XmlElement(name = "AcquisitionDate")
    protected String acquisitionDate;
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
    @XmlElement(name = "PromotionMeasure")
    protected String promotionMeasure;
    @XmlElement(name = "IndexRV")
    protected String indexRV;
    @XmlElement(name = "ManualRV")
    protected String manualRV;
    @XmlElement(name = "ScrapValue")
    protected String scrapValue;
    // The Leas prefix is the element name the service expects; it must not be spelled out in full,
    // or the element will not match.
    @XmlElement(name = "LeasContractStart")
    protected String leasContractStart;
    @XmlElement(name = "LeasInstallment")
    protected String leasInstallment;
    @XmlElement(name = "LeasInterval")
    protected String leasInterval;
    @XmlElement(name = "LeasNoInstallments")
    protected String leasNoInstallments;
    @XmlElement(name = "LeasInterestRate")
    protected String leasInterestRate;
    @XmlElement(name = "LeasCashvalue")
    protected String leasCashvalue;
    @XmlElement(name = "Insurance")
    protected String insurance;
    @XmlElement(name = "InsuranceNo")
    protected String insuranceNo;
    @XmlElement(name = "LifespanFrom")
    protected String lifespanFrom;
    @XmlElement(name = "LifespanUntil")
    protected String lifespanUntil;
    @XmlElement(name = "RiskCategory")
    protected String riskCategory;
    @XmlElement(name = "AssetLocation")
    protected String assetLocation;
    @XmlElement(name = "IndexInsurance")
    protected String indexInsurance;
    @XmlElement(name = "InsuranceBase")
    protected String insuranceBase;
    @XmlElement(name = "ManInsuranceValue")
    protected String manInsuranceValue;
    @XmlElement(name = "AssessedValue")
    protected String assessedValue;
    @XmlElement(name = "Text")
    protected String text;
    @XmlElement(name = "ManPropertyValue")
    protected String manPropertyValue;
    @XmlElement(name = "CutoffPercentage")
    protected String cutoffPercentage;
    @XmlElement(name = "CutoffValue")
    protected String cutoffValue;
    @XmlElement(name = "PropertyValue")
    protected String propertyValue;
    @XmlElement(name = "DeprType")
    protected String deprType;
    // AmountOfYears, PreviewStartYear, ToPeriod and FromPeriod select period-related parts of the
    // data; this class does no check on the ranges.
    @XmlElement(name = "AmountOfYears")
    protected String amountOfYears;
    @XmlElement(name = "PreviewStartYear")
    protected String previewStartYear;
    @XmlElement(name = "ToPeriod")
    protected String toPeriod;
    @XmlElement(name = "FromPeriod")
    protected String fromPeriod;
    @XmlElement(name = "RecordedDepr")
    protected String recordedDepr;
    @XmlElement(name = "Cancelled")
    protected String cancelled;
    @XmlElement(name = "ViewType")
    protected String viewType;
    @XmlElement(name = "ShowAdditionalNumbers")
    protected String showAdditionalNumbers;
    @XmlElement(name = "LockingUp")
    protected String lockingUp;
    @XmlElement(name = "OrderDate")
    protected String orderDate;
    @XmlElement(name = "ChangeDate")
    protected String changeDate;
    @XmlElement(name = "ChangedBy")
    protected String changedBy;
    @XmlElement(name = "AssetChoice")
    protected String assetChoice;
    @XmlElement(name = "Producer")
    protected String producer;
    // The fields ending in Tab flag nested tables; requesting them can enlarge a LoadTab response
    // considerably, because every asset then carries its sub-tables.
    @XmlElement(name = "DeprTypeTab")
    protected String deprTypeTab;
    @XmlElement(name = "CostCenterTab")
    protected String costCenterTab;
    @XmlElement(name = "InvTaxCreditTab")
    protected String invTaxCreditTab;
    @XmlElement(name = "MovementTab")
    protected String movementTab;
    @XmlElement(name = "StoredMovementTab")
    protected String storedMovementTab;
    @XmlElement(name = "PreviewTab")
    protected String previewTab;
    // Last entry of propOrder; a new field must be added both here and to the propOrder list, in
    // the same position the schema gives it.
    @XmlElement(name = "DeprValuesTab")
    protected String deprValuesTab;

    /**
     * Gets the value of the assetGroup property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAssetGroup() {
        // Returns null when the marker was never set or the element was absent from the XML.
        return assetGroup;
    }

    /**
     * Sets the value of the assetGroup property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAssetGroup(String value) {
        // Passing null removes the element from the serialized request.
        this.assetGroup = value;
    }

    /**
     * Gets the value of the assetNoRange property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAssetNoRange() {
        return assetNoRange;
    }

    /**
     * Sets the value of the assetNoRange property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAssetNoRange(String value) {
        this.assetNoRange = value;
    }

    /**
     * Gets the value of the assetType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAssetType() {
        return assetType;
    }

    /**
     * Sets the value of the assetType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAssetType(String value) {
        this.assetType = value;
    }

    /**
     * Gets the value of the assetNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAssetNumber() {
        return assetNumber;
    }

    /**
     * Sets the value of the assetNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAssetNumber(String value) {
        this.assetNumber = value;
    }

    /**
     * Gets the value of the additionalNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAdditionalNumber() {
        return additionalNumber;
    }

    /**
     * Sets the value of the additionalNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAdditionalNumber(String value) {
        this.additionalNumber = value;
    }

    /**
     * Gets the value of the designation property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDesignation() {
        return designation;
    }

    /**
     * Sets the value of the designation property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDesignation(String value) {
        this.designation = value;
    }

    /**
     * Gets the value of the designation2 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDesignation2() {
        return designation2;
    }

    /**
     * Sets the value of the designation2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDesignation2(String value) {
        this.designation2 = value;
    }

    /**
     * Gets the value of the state property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getState() {
        return state;
    }

    /**
     * Sets the value of the state property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setState(String value) {
        this.state = value;
    }

    /**
     * Gets the value of the quantity property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getQuantity() {
        return quantity;
    }

    /**
     * Sets the value of the quantity property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setQuantity(String value) {
        this.quantity = value;
    }

    /**
     * Gets the value of the finishedFrom property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFinishedFrom() {
        return finishedFrom;
    }

    /**
     * Sets the value of the finishedFrom property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFinishedFrom(String value) {
        this.finishedFrom = value;
    }

    /**
     * Gets the value of the oldAssetEntry property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOldAssetEntry() {
        return oldAssetEntry;
    }

    /**
     * Sets the value of the oldAssetEntry property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOldAssetEntry(String value) {
        this.oldAssetEntry = value;
    }

    /**
     * Gets the value of the deleteRegistered property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDeleteRegistered() {
        return deleteRegistered;
    }

    /**
     * Sets the value of the deleteRegistered property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDeleteRegistered(String value) {
        this.deleteRegistered = value;
    }

    /**
     * Gets the value of the assetAccount property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAssetAccount() {
        return assetAccount;
    }

    /**
     * Sets the value of the assetAccount property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAssetAccount(String value) {
        this.assetAccount = value;
    }

    /**
     * Gets the value of the balanceSheetItem property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBalanceSheetItem() {
        return balanceSheetItem;
    }

    /**
     * Sets the value of the balanceSheetItem property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBalanceSheetItem(String value) {
        this.balanceSheetItem = value;
    }

    /**
     * Gets the value of the faTransactionDate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFaTransactionDate() {
        return faTransactionDate;
    }

    /**
     * Sets the value of the faTransactionDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFaTransactionDate(String value) {
        this.faTransactionDate = value;
    }

    /**
     * Gets the value of the acquisitionDate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAcquisitionDate() {
        return acquisitionDate;
    }

    /**
     * Sets the value of the acquisitionDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAcquisitionDate(String value) {
        this.acquisitionDate = value;
    }

    /**
     * Gets the value of the supplier property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSupplier() {
        return supplier;
    }

    /**
     * Sets the value of the supplier property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSupplier(String value) {
        this.supplier = value;
    }

    /**
     * Gets the value of the persAccount property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPersAccount() {
        return persAccount;
    }

    /**
     * Sets the value of the persAccount property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPersAccount(String value) {
        this.persAccount = value;
    }

    /**
     * Gets the value of the branch property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBranch() {
        return branch;
    }

    /**
     * Sets the value of the branch property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBranch(String value) {
        this.branch = value;
    }

    /**
     * Gets the value of the serialNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Sets the value of the serialNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSerialNumber(String value) {
        this.serialNumber = value;
    }

    /**
     * Gets the value of the selection property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSelection() {
        return selection;
    }

    /**
     * Sets the value of the selection property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSelection(String value) {
        this.selection = value;
    }

    /**
     * Gets the value of the matchcode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMatchcode() {
        return matchcode;
    }

    /**
     * Sets the value of the matchcode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMatchcode(String value) {
        this.matchcode = value;
    }

    /**
     * Gets the value of the promotionMeasure property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPromotionMeasure() {
        return promotionMeasure;
    }

    /**
     * Sets the value of the promotionMeasure property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPromotionMeasure(String value) {
        this.promotionMeasure = value;
    }

    /**
     * Gets the value of the indexRV property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIndexRV() {
        return indexRV;
    }

    /**
     * Sets the value of the indexRV property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIndexRV(String value) {
        this.indexRV = value;
    }

    /**
     * Gets the value of the manualRV property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getManualRV() {
        return manualRV;
    }

    /**
     * Sets the value of the manualRV property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setManualRV(String value) {
        this.manualRV = value;
    }

    /**
     * Gets the value of the scrapValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getScrapValue() {
        return scrapValue;
    }

    /**
     * Sets the value of the scrapValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setScrapValue(String value) {
        this.scrapValue = value;
    }

    /**
     * Gets the value of the leasContractStart property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLeasContractStart() {
        return leasContractStart;
    }

    /**
     * Sets the value of the leasContractStart property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLeasContractStart(String value) {
        this.leasContractStart = value;
    }

    /**
     * Gets the value of the leasInstallment property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLeasInstallment() {
        return leasInstallment;
    }

    /**
     * Sets the value of the leasInstallment property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLeasInstallment(String value) {
        this.leasInstallment = value;
    }

    /**
     * Gets the value of the leasInterval property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLeasInterval() {
        return leasInterval;
    }

    /**
     * Sets the value of the leasInterval property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLeasInterval(String value) {
        this.leasInterval = value;
    }

    /**
     * Gets the value of the leasNoInstallments property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLeasNoInstallments() {
        return leasNoInstallments;
    }

    /**
     * Sets the value of the leasNoInstallments property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLeasNoInstallments(String value) {
        this.leasNoInstallments = value;
    }

    /**
     * Gets the value of the leasInterestRate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLeasInterestRate() {
        return leasInterestRate;
    }

    /**
     * Sets the value of the leasInterestRate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLeasInterestRate(String value) {
        this.leasInterestRate = value;
    }

    /**
     * Gets the value of the leasCashvalue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLeasCashvalue() {
        return leasCashvalue;
    }

    /**
     * Sets the value of the leasCashvalue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLeasCashvalue(String value) {
        this.leasCashvalue = value;
    }

    /**
     * Gets the value of the insurance property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInsurance() {
        return insurance;
    }

    /**
     * Sets the value of the insurance property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInsurance(String value) {
        this.insurance = value;
    }

    /**
     * Gets the value of the insuranceNo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInsuranceNo() {
        return insuranceNo;
    }

    /**
     * Sets the value of the insuranceNo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInsuranceNo(String value) {
        this.insuranceNo = value;
    }

    /**
     * Gets the value of the lifespanFrom property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLifespanFrom() {
        return lifespanFrom;
    }

    /**
     * Sets the value of the lifespanFrom property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLifespanFrom(String value) {
        this.lifespanFrom = value;
    }

    /**
     * Gets the value of the lifespanUntil property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLifespanUntil() {
        return lifespanUntil;
    }

    /**
     * Sets the value of the lifespanUntil property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLifespanUntil(String value) {
        this.lifespanUntil = value;
    }

    /**
     * Gets the value of the riskCategory property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRiskCategory() {
        return riskCategory;
    }

    /**
     * Sets the value of the riskCategory property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRiskCategory(String value) {
        this.riskCategory = value;
    }

    /**
     * Gets the value of the assetLocation property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAssetLocation() {
        return assetLocation;
    }

    /**
     * Sets the value of the assetLocation property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAssetLocation(String value) {
        this.assetLocation = value;
    }

    /**
     * Gets the value of the indexInsurance property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIndexInsurance() {
        return indexInsurance;
    }

    /**
     * Sets the value of the indexInsurance property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIndexInsurance(String value) {
        this.indexInsurance = value;
    }

    /**
     * Gets the value of the insuranceBase property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInsuranceBase() {
        return insuranceBase;
    }

    /**
     * Sets the value of the insuranceBase property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInsuranceBase(String value) {
        this.insuranceBase = value;
    }

    /**
     * Gets the value of the manInsuranceValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getManInsuranceValue() {
        return manInsuranceValue;
    }

    /**
     * Sets the value of the manInsuranceValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setManInsuranceValue(String value) {
        this.manInsuranceValue = value;
    }

    /**
     * Gets the value of the assessedValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAssessedValue() {
        return assessedValue;
    }

    /**
     * Sets the value of the assessedValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAssessedValue(String value) {
        this.assessedValue = value;
    }

    /**
     * Gets the value of the text property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the value of the text property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setText(String value) {
        this.text = value;
    }

    /**
     * Gets the value of the manPropertyValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getManPropertyValue() {
        return manPropertyValue;
    }

    /**
     * Sets the value of the manPropertyValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setManPropertyValue(String value) {
        this.manPropertyValue = value;
    }

    /**
     * Gets the value of the cutoffPercentage property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCutoffPercentage() {
        return cutoffPercentage;
    }

    /**
     * Sets the value of the cutoffPercentage property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCutoffPercentage(String value) {
        this.cutoffPercentage = value;
    }

    /**
     * Gets the value of the cutoffValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCutoffValue() {
        return cutoffValue;
    }

    /**
     * Sets the value of the cutoffValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCutoffValue(String value) {
        this.cutoffValue = value;
    }

    /**
     * Gets the value of the propertyValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPropertyValue() {
        return propertyValue;
    }

    /**
     * Sets the value of the propertyValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPropertyValue(String value) {
        this.propertyValue = value;
    }

    /**
     * Gets the value of the deprType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDeprType() {
        return deprType;
    }

    /**
     * Sets the value of the deprType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDeprType(String value) {
        this.deprType = value;
    }

    /**
     * Gets the value of the amountOfYears property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAmountOfYears() {
        return amountOfYears;
    }

    /**
     * Sets the value of the amountOfYears property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAmountOfYears(String value) {
        this.amountOfYears = value;
    }

    /**
     * Gets the value of the previewStartYear property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPreviewStartYear() {
        return previewStartYear;
    }

    /**
     * Sets the value of the previewStartYear property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPreviewStartYear(String value) {
        this.previewStartYear = value;
    }

    /**
     * Gets the value of the toPeriod property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getToPeriod() {
        return toPeriod;
    }

    /**
     * Sets the value of the toPeriod property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setToPeriod(String value) {
        this.toPeriod = value;
    }

    /**
     * Gets the value of the fromPeriod property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFromPeriod() {
        return fromPeriod;
    }

    /**
     * Sets the value of the fromPeriod property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFromPeriod(String value) {
        this.fromPeriod = value;
    }

    /**
     * Gets the value of the recordedDepr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRecordedDepr() {
        return recordedDepr;
    }

    /**
     * Sets the value of the recordedDepr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRecordedDepr(String value) {
        this.recordedDepr = value;
    }

    /**
     * Gets the value of the cancelled property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCancelled() {
        return cancelled;
    }

    /**
     * Sets the value of the cancelled property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCancelled(String value) {
        this.cancelled = value;
    }

    /**
     * Gets the value of the viewType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getViewType() {
        return viewType;
    }

    /**
     * Sets the value of the viewType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setViewType(String value) {
        this.viewType = value;
    }

    /**
     * Gets the value of the showAdditionalNumbers property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getShowAdditionalNumbers() {
        return showAdditionalNumbers;
    }

    /**
     * Sets the value of the showAdditionalNumbers property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setShowAdditionalNumbers(String value) {
        this.showAdditionalNumbers = value;
    }

    /**
     * Gets the value of the lockingUp property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLockingUp() {
        return lockingUp;
    }

    /**
     * Sets the value of the lockingUp property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLockingUp(String value) {
        this.lockingUp = value;
    }

    /**
     * Gets the value of the orderDate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrderDate() {
        return orderDate;
    }

    /**
     * Sets the value of the orderDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrderDate(String value) {
        this.orderDate = value;
    }

    /**
     * Gets the value of the changeDate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getChangeDate() {
        return changeDate;
    }

    /**
     * Sets the value of the changeDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setChangeDate(String value) {
        this.changeDate = value;
    }

    /**
     * Gets the value of the changedBy property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getChangedBy() {
        return changedBy;
    }

    /**
     * Sets the value of the changedBy property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setChangedBy(String value) {
        this.changedBy = value;
    }

    /**
     * Gets the value of the assetChoice property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAssetChoice() {
        return assetChoice;
    }

    /**
     * Sets the value of the assetChoice property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAssetChoice(String value) {
        this.assetChoice = value;
    }

    /**
     * Gets the value of the producer property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProducer() {
        return producer;
    }

    /**
     * Sets the value of the producer property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProducer(String value) {
        this.producer = value;
    }

    /**
     * Gets the value of the deprTypeTab property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDeprTypeTab() {
        return deprTypeTab;
    }

    /**
     * Sets the value of the deprTypeTab property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDeprTypeTab(String value) {
        this.deprTypeTab = value;
    }

    /**
     * Gets the value of the costCenterTab property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCostCenterTab() {
        return costCenterTab;
    }

    /**
     * Sets the value of the costCenterTab property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCostCenterTab(String value) {
        this.costCenterTab = value;
    }

    /**
     * Gets the value of the invTaxCreditTab property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInvTaxCreditTab() {
        return invTaxCreditTab;
    }

    /**
     * Sets the value of the invTaxCreditTab property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInvTaxCreditTab(String value) {
        this.invTaxCreditTab = value;
    }

    /**
     * Gets the value of the movementTab property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMovementTab() {
        return movementTab;
    }

    /**
     * Sets the value of the movementTab property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMovementTab(String value) {
        this.movementTab = value;
    }

    /**
     * Gets the value of the storedMovementTab property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStoredMovementTab() {
        return storedMovementTab;
    }

    /**
     * Sets the value of the storedMovementTab property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStoredMovementTab(String value) {
        this.storedMovementTab = value;
    }

    /**
     * Gets the value of the previewTab property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPreviewTab() {
        return previewTab;
    }

    /**
     * Sets the value of the previewTab property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPreviewTab(String value) {
        this.previewTab = value;
    }

    /**
     * Gets the value of the deprValuesTab property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDeprValuesTab() {
        return deprValuesTab;
    }

    /**
     * Sets the value of the deprValuesTab property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDeprValuesTab(String value) {
        this.deprValuesTab = value;
    }

}
