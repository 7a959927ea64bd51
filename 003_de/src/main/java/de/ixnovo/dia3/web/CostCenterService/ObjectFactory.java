/*
 * Supplies one no-argument create method for each bound type of the cost center service package,
 * each returning a new instance with every field left at its default. Because the class carries
 * @XmlRegistry and is named ObjectFactory, JAXB can find it when a context is built from this
 * package, and its methods then list the types that context knows. It holds no state, so one
 * instance can serve any number of calls.
 */
package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    /**
     * There is nothing to set up, so the constructor is empty.
     */
    public ObjectFactory() {
    }

    public LoadResponse createLoadResponse() {
        return new LoadResponse();
    }

    public CostCenter createCostCenter() {
        return new CostCenter();
    }

    public ArrayOfMessage createArrayOfMessage() {
        return new ArrayOfMessage();
    }

    public SaveTab createSaveTab() {
        return new SaveTab();
    }

    public ArrayOfCostCenter createArrayOfCostCenter() {
        return new ArrayOfCostCenter();
    }

    public CostCenterUsedFields createCostCenterUsedFields() {
        return new CostCenterUsedFields();
    }

    public Load createLoad() {
        return new Load();
    }

    public SaveTabResponse createSaveTabResponse() {
        return new SaveTabResponse();
    }

    public ArrayOfString createArrayOfString() {
        return new ArrayOfString();
    }

    public SaveResponse createSaveResponse() {
        return new SaveResponse();
    }

    public LoadTab createLoadTab() {
        return new LoadTab();
    }

    public SearchParameters createSearchParameters() {
        return new SearchParameters();
    }

    public LoadTabResponse createLoadTabResponse() {
        return new LoadTabResponse();
    }

    public Save createSave() {
        return new Save();
    }

    public CaQuantity createCaQuantity() {
        return new CaQuantity();
    }

    public ArrayOfCaQuantity createArrayOfCaQuantity() {
        return new ArrayOfCaQuantity();
    }

    public Message createMessage() {
        return new Message();
    }

    public RefValueProportion createRefValueProportion() {
        return new RefValueProportion();
    }

    public RefSize createRefSize() {
        return new RefSize();
    }

    public BaseAssign createBaseAssign() {
        return new BaseAssign();
    }

    public CaDimension createCaDimension() {
        return new CaDimension();
    }

    /**
     * Array wrappers get their own methods alongside their element types, so each list type used
     * in a message is registered too.
     */
    public ArrayOfCCeCObAssociatedSBU createArrayOfCCeCObAssociatedSBU() {
        return new ArrayOfCCeCObAssociatedSBU();
    }

    public LikeCostCenter createLikeCostCenter() {
        return new LikeCostCenter();
    }

    public CostRate createCostRate() {
        return new CostRate();
    }

    public AddedField createAddedField() {
        return new AddedField();
    }

    public CaDimensionUsedFields createCaDimensionUsedFields() {
        return new CaDimensionUsedFields();
    }

    public ServiceDataUsedFields createServiceDataUsedFields() {
        return new ServiceDataUsedFields();
    }

    public ArrayOfCostRate createArrayOfCostRate() {
        return new ArrayOfCostRate();
    }

    public ArrayOfRefSize createArrayOfRefSize() {
        return new ArrayOfRefSize();
    }

    public ArrayOfBaseAssign createArrayOfBaseAssign() {
        return new ArrayOfBaseAssign();
    }

    public CCeCObAssociatedSBU createCCeCObAssociatedSBU() {
        return new CCeCObAssociatedSBU();
    }

    public ArrayOfAddedField createArrayOfAddedField() {
        return new ArrayOfAddedField();
    }

    public ArrayOfRefValueProportion createArrayOfRefValueProportion() {
        return new ArrayOfRefValueProportion();
    }

    /**
     * LikeCostCenterUsedFields extends CaDimensionUsedFields, and both get a create method here,
     * so the context knows each level of that used-fields chain.
     */
    public LikeCostCenterUsedFields createLikeCostCenterUsedFields() {
        return new LikeCostCenterUsedFields();
    }
}
