package de.ixnovo.info.web19.Anlagenstandort;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface 
 * generated in the de.ixnovo.info.web19.Anlagenstandort package.
 * 
 * <p>An ObjectFactory allows you to programatically create instances of the Java representation for XML content. 
 * The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups. 
 * Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.ixnovo.info.web19.Anlagenstandort
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Read }
     * 
     */
    public Read createRead() {
        // Each factory method returns a fresh, empty instance with all fields null or default.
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
        // The list inside it stays null until set, unlike the lazy list in AnlagenstandortList.
        return new ReadMultipleResult();
    }

    /**
     * Create an instance of {@link AnlagenstandortList }
     * 
     */
    public AnlagenstandortList createAnlagenstandortList() {
        // Its list is created on first access to the getter.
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
        // Both required members start null and must be set before sending.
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
        // Returns an empty record; the fields it needs are defined by its own class.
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
        // recId starts null and has to be set, since the schema requires it.
        return new ReadByRecId();
    }

    /**
     * Create an instance of {@link IsUpdated }
     * 
     */
    public IsUpdated createIsUpdated() {
        // The key starts null; the service needs it to answer.
        return new IsUpdated();
    }

}
