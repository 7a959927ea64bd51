package de.ixnovo.dia3.web.AssetService;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * de.ixnovo.dia3.web.AssetService package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.ixnovo.dia3.web.AssetService
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link LoadResponse }
     */
    public LoadResponse createLoadResponse() {
        // Factory methods only call the no-arg constructors; JAXB finds the package's classes
        // through this @XmlRegistry.
        return new LoadResponse();
    }

    /**
     * Create an instance of {@link Asset }
     */
    public Asset createAsset() {
        // Creates an Asset with every field null or default; nothing is set up here.
        return new Asset();
    }

    /**
     * Create an instance of {@link ArrayOfMessage }
     */
    public ArrayOfMessage createArrayOfMessage() {
        // Returns an empty wrapper; each call gives a new instance.
        return new ArrayOfMessage();
    }

    /**
     * Create an instance of {@link SaveTab }
     */
    public SaveTab createSaveTab() {
        return new SaveTab();
    }

    /**
     * Create an instance of {@link ArrayOfAsset }
     */
    public ArrayOfAsset createArrayOfAsset() {
        return new ArrayOfAsset();
    }

    /**
     * Create an instance of {@link AssetUsedFields }
     */
    public AssetUsedFields createAssetUsedFields() {
        // The same AssetUsedFields type serves as fields_to_load in Load and LoadTab and as
        // fields_to_save in Save.
        return new AssetUsedFields();
    }

    /**
     * Create an instance of {@link Load }
     */
    public Load createLoad() {
        // The request's flags start at 0 because the field is a primitive int.
        return new Load();
    }

    /**
     * Create an instance of {@link SaveTabResponse }
     */
    public SaveTabResponse createSaveTabResponse() {
        return new SaveTabResponse();
    }

    /**
     * Create an instance of {@link ArrayOfString }
     */
    public ArrayOfString createArrayOfString() {
        return new ArrayOfString();
    }

    /**
     * Create an instance of {@link SaveResponse }
     */
    public SaveResponse createSaveResponse() {
        return new SaveResponse();
    }

    /**
     * Create an instance of {@link LoadTab }
     */
    public LoadTab createLoadTab() {
        return new LoadTab();
    }

    /**
     * Create an instance of {@link SearchParameters }
     */
    public SearchParameters createSearchParameters() {
        return new SearchParameters();
    }

    /**
     * Create an instance of {@link LoadTabResponse }
     */
    public LoadTabResponse createLoadTabResponse() {
        return new LoadTabResponse();
    }

    /**
     * Create an instance of {@link Save }
     */
    public Save createSave() {
        return new Save();
    }

    /**
     * Create an instance of {@link ArrayOfAssetCCe }
     */
    public ArrayOfAssetCCe createArrayOfAssetCCe() {
        return new ArrayOfAssetCCe();
    }

    /**
     * Create an instance of {@link Movement }
     */
    public Movement createMovement() {
        // Every Movement field starts null, so nothing is written for it until set.
        return new Movement();
    }

    /**
     * Create an instance of {@link Message }
     */
    public Message createMessage() {
        return new Message();
    }

    /**
     * Create an instance of {@link AddedField }
     */
    public AddedField createAddedField() {
        return new AddedField();
    }

    /**
     * Create an instance of {@link AssetPreview }
     */
    public AssetPreview createAssetPreview() {
        return new AssetPreview();
    }

    /**
     * Create an instance of {@link ArrayOfMovement }
     */
    public ArrayOfMovement createArrayOfMovement() {
        return new ArrayOfMovement();
    }

    /**
     * Create an instance of {@link AssetCCe }
     */
    public AssetCCe createAssetCCe() {
        return new AssetCCe();
    }

    /**
     * Create an instance of {@link ServiceDataUsedFields }
     */
    public ServiceDataUsedFields createServiceDataUsedFields() {
        // No method here creates JAXBElement wrappers, so every element type is reached only
        // through these classes.
        return new ServiceDataUsedFields();
    }

    /**
     * Create an instance of {@link ArrayOfAssetDeprType }
     */
    public ArrayOfAssetDeprType createArrayOfAssetDeprType() {
        return new ArrayOfAssetDeprType();
    }

    /**
     * Create an instance of {@link AssetDeprType }
     */
    public AssetDeprType createAssetDeprType() {
        return new AssetDeprType();
    }

    /**
     * Create an instance of {@link ArrayOfAssetPreview }
     */
    public ArrayOfAssetPreview createArrayOfAssetPreview() {
        return new ArrayOfAssetPreview();
    }

    /**
     * Create an instance of {@link InvestTaxCredit }
     */
    public InvestTaxCredit createInvestTaxCredit() {
        return new InvestTaxCredit();
    }

    /**
     * Create an instance of {@link ArrayOfInvestTaxCredit }
     */
    public ArrayOfInvestTaxCredit createArrayOfInvestTaxCredit() {
        return new ArrayOfInvestTaxCredit();
    }

    /**
     * Create an instance of {@link ArrayOfAddedField }
     */
    public ArrayOfAddedField createArrayOfAddedField() {
        return new ArrayOfAddedField();
    }

    /**
     * Create an instance of {@link MovementDeprType }
     */
    public MovementDeprType createMovementDeprType() {
        return new MovementDeprType();
    }

    /**
     * Create an instance of {@link ArrayOfMovementDeprType }
     */
    public ArrayOfMovementDeprType createArrayOfMovementDeprType() {
        // Adding a bound class to the package needs a matching create method here so JAXB contexts
        // built from this factory know the type.
        return new ArrayOfMovementDeprType();
    }

}
