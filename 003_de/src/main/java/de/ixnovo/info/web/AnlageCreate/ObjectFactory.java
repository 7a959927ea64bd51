package de.ixnovo.info.web.AnlageCreate;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * in the de.ixnovo.info.web.AnlageCreate package.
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
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.ixnovo.info.web.AnlageCreate
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link IsUpdatedResult }
     * 
     */
    public IsUpdatedResult createIsUpdatedResult() {
        // JAXB uses this registry through @XmlSeeAlso on the port. Each wrapper class needs a
        // factory method here to be bound.
        return new IsUpdatedResult();
    }

    /**
     * Create an instance of {@link CreateResult }
     * 
     */
    public CreateResult createCreateResult() {
        return new CreateResult();
    }

    /**
     * Create an instance of {@link AnlageCreate }
     * 
     */
    public AnlageCreate createAnlageCreate() {
        // Returns an empty record. Its fields stay unset until the caller fills them.
        return new AnlageCreate();
    }

    /**
     * Create an instance of {@link CreateMultiple }
     * 
     */
    public CreateMultiple createCreateMultiple() {
        return new CreateMultiple();
    }

    /**
     * Create an instance of {@link AnlageCreateList }
     * 
     */
    public AnlageCreateList createAnlageCreateList() {
        return new AnlageCreateList();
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
     * Create an instance of {@link ReadMultiple }
     * 
     */
    public ReadMultiple createReadMultiple() {
        return new ReadMultiple();
    }

    /**
     * Create an instance of {@link AnlageCreateFilter }
     * 
     */
    public AnlageCreateFilter createAnlageCreateFilter() {
        // Filter entries for readMultiple. Each call returns a new, independent instance.
        return new AnlageCreateFilter();
    }

    /**
     * Create an instance of {@link GetRecIdFromKey }
     * 
     */
    public GetRecIdFromKey createGetRecIdFromKey() {
        return new GetRecIdFromKey();
    }

    /**
     * Create an instance of {@link Create }
     * 
     */
    public Create createCreate() {
        return new Create();
    }

    /**
     * Create an instance of {@link CreateMultipleResult }
     * 
     */
    public CreateMultipleResult createCreateMultipleResult() {
        return new CreateMultipleResult();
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
