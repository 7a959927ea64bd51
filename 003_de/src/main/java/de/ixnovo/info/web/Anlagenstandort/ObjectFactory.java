package de.ixnovo.info.web.Anlagenstandort;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the de.ixnovo.info.web.Anlagenstandort package. 
 * <p>An ObjectFactory allows you to programmatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.ixnovo.info.web.Anlagenstandort
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Read }
     * 
     */
    public Read createRead() {
        // Each factory method returns a new, empty instance; required fields stay null until they
        // are set.
        return new Read();
    }

    /**
     * Create an instance of {@link IsUpdatedResult }
     * 
     */
    public IsUpdatedResult createIsUpdatedResult() {
        return new IsUpdatedResult();
    }

    /**
     * Create an instance of {@link GetRecIdFromKeyResult }
     * 
     */
    public GetRecIdFromKeyResult createGetRecIdFromKeyResult() {
        return new GetRecIdFromKeyResult();
    }

    /**
     * Create an instance of {@link ReadMultipleResult }
     * 
     */
    public ReadMultipleResult createReadMultipleResult() {
        return new ReadMultipleResult();
    }

    /**
     * Create an instance of {@link AnlagenstandortList }
     * 
     */
    public AnlagenstandortList createAnlagenstandortList() {
        // Its list is not created here; it is created lazily by getAnlagenstandort.
        return new AnlagenstandortList();
    }

    /**
     * Create an instance of {@link ReadMultiple }
     * 
     */
    public ReadMultiple createReadMultiple() {
        return new ReadMultiple();
    }

    /**
     * Create an instance of {@link AnlagenstandortFilter }
     * 
     */
    public AnlagenstandortFilter createAnlagenstandortFilter() {
        // Both field and criteria must be set before sending, since the schema marks them
        // required.
        return new AnlagenstandortFilter();
    }

    /**
     * Create an instance of {@link GetRecIdFromKey }
     * 
     */
    public GetRecIdFromKey createGetRecIdFromKey() {
        return new GetRecIdFromKey();
    }

    /**
     * Create an instance of {@link ReadResult }
     * 
     */
    public ReadResult createReadResult() {
        return new ReadResult();
    }

    /**
     * Create an instance of {@link Anlagenstandort }
     * 
     */
    public Anlagenstandort createAnlagenstandort() {
        return new Anlagenstandort();
    }

    /**
     * Create an instance of {@link ReadByRecIdResult }
     * 
     */
    public ReadByRecIdResult createReadByRecIdResult() {
        return new ReadByRecIdResult();
    }

    /**
     * Create an instance of {@link ReadByRecId }
     * 
     */
    public ReadByRecId createReadByRecId() {
        return new ReadByRecId();
    }

    /**
     * Create an instance of {@link IsUpdated }
     * 
     */
    public IsUpdated createIsUpdated() {
        return new IsUpdated();
    }

}
