package de.ixnovo.info.web.Anlagenklasse;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the de.ixnovo.info.web.Anlagenklasse package. 
 * <p>An ObjectFactory allows you to programatically 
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
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.ixnovo.info.web.Anlagenklasse
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Read }
     * 
     */
    public Read createRead() {
        // Every factory method returns a fresh, empty instance. Nothing is filled in, so required
        // fields stay null until they are set.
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
        // The created result has no list until setReadMultipleResult is called.
        return new ReadMultipleResult();
    }

    /**
     * Create an instance of {@link AnlagenklasseList }
     * 
     */
    public AnlagenklasseList createAnlagenklasseList() {
        // The new list object starts with no backing list; its getter creates one on first access.
        return new AnlagenklasseList();
    }

    /**
     * Create an instance of {@link ReadMultiple }
     * 
     */
    public ReadMultiple createReadMultiple() {
        return new ReadMultiple();
    }

    /**
     * Create an instance of {@link AnlagenklasseFilter }
     * 
     */
    public AnlagenklasseFilter createAnlagenklasseFilter() {
        // Both field and criteria are null after creation and must be set before sending, because
        // the schema marks both as required.
        return new AnlagenklasseFilter();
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
     * Create an instance of {@link Anlagenklasse }
     * 
     */
    public Anlagenklasse createAnlagenklasse() {
        // JAXB finds this class through XmlSeeAlso on the port, so removing a factory method can
        // break binding for its type.
        return new Anlagenklasse();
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
