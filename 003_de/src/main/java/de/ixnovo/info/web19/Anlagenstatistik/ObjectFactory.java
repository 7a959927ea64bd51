package de.ixnovo.info.web19.Anlagenstatistik;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * JAXB discovers the package's bindable classes through this registry; a new wrapper class needs a
 * factory method here.
 */
@XmlRegistry
public class ObjectFactory {


    public ObjectFactory() {
    }

    /**
     * Create a new Read object.
     * 
     */
    public Read createRead() {
        // Each factory method returns a fresh, empty instance with all fields unset.
        return new Read();
    }

    /**
     * Create a new IsUpdatedResult object.
     * 
     */
    public IsUpdatedResult createIsUpdatedResult() {
        return new IsUpdatedResult();
    }

    /**
     * Create a new GetRecIdFromKeyResult object.
     * 
     */
    public GetRecIdFromKeyResult createGetRecIdFromKeyResult() {
        return new GetRecIdFromKeyResult();
    }

    /**
     * Create a new ReadMultipleResult object.
     * 
     */
    public ReadMultipleResult createReadMultipleResult() {
        return new ReadMultipleResult();
    }

    /**
     * Create a new AnlagenstatistikList object.
     * 
     */
    public AnlagenstatistikList createAnlagenstatistikList() {
        return new AnlagenstatistikList();
    }

    /**
     * Create a new ReadMultiple object.
     * 
     */
    public ReadMultiple createReadMultiple() {
        return new ReadMultiple();
    }

    /**
     * Create a new AnlagenstatistikFilter object.
     * 
     */
    public AnlagenstatistikFilter createAnlagenstatistikFilter() {
        return new AnlagenstatistikFilter();
    }

    /**
     * Create a new GetRecIdFromKey object.
     * 
     */
    public GetRecIdFromKey createGetRecIdFromKey() {
        return new GetRecIdFromKey();
    }

    /**
     * Create a new ReadResult object.
     * 
     */
    public ReadResult createReadResult() {
        return new ReadResult();
    }

    /**
     * Create a new Anlagenstatistik object.
     * 
     */
    public Anlagenstatistik createAnlagenstatistik() {
        return new Anlagenstatistik();
    }

    /**
     * Create a new ReadByRecIdResult object.
     * 
     */
    public ReadByRecIdResult createReadByRecIdResult() {
        return new ReadByRecIdResult();
    }

    /**
     * Create a new ReadByRecId object.
     * 
     */
    public ReadByRecId createReadByRecId() {
        return new ReadByRecId();
    }

    /**
     * Create a new IsUpdated object.
     * 
     */
    public IsUpdated createIsUpdated() {
        return new IsUpdated();
    }

}
