package de.ixnovo.info.web.Anlagensachgruppe;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the de.ixnovo.info.web.Anlagensachgruppe package.
 * <p>An ObjectFactory allows you to programmatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.ixnovo.info.web.Anlagensachgruppe
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Read }
     */
    public Read createRead() {
        // Listed in @XmlSeeAlso on the port, so JAXB learns every wrapper class from here; a
        // wrapper type without a factory method here is not registered.
        return new Read();
    }

    /**
     * Create an instance of {@link IsUpdatedResult }
     */
    public IsUpdatedResult createIsUpdatedResult() {
        return new IsUpdatedResult();
    }

    /**
     * Create an instance of {@link GetRecIdFromKeyResult }
     */
    public GetRecIdFromKeyResult createGetRecIdFromKeyResult() {
        return new GetRecIdFromKeyResult();
    }

    /**
     * Create an instance of {@link ReadMultipleResult }
     */
    public ReadMultipleResult createReadMultipleResult() {
        return new ReadMultipleResult();
    }

    /**
     * Create an instance of {@link AnlagensachgruppeList }
     */
    public AnlagensachgruppeList createAnlagensachgruppeList() {
        // The list and filter types are named schema types; the others are anonymous element
        // wrappers.
        return new AnlagensachgruppeList();
    }

    /**
     * Create an instance of {@link ReadMultiple }
     */
    public ReadMultiple createReadMultiple() {
        return new ReadMultiple();
    }

    /**
     * Create an instance of {@link AnlagensachgruppeFilter }
     */
    public AnlagensachgruppeFilter createAnlagensachgruppeFilter() {
        return new AnlagensachgruppeFilter();
    }

    /**
     * Create an instance of {@link GetRecIdFromKey }
     */
    public GetRecIdFromKey createGetRecIdFromKey() {
        return new GetRecIdFromKey();
    }

    /**
     * Create an instance of {@link ReadResult }
     */
    public ReadResult createReadResult() {
        return new ReadResult();
    }

    /**
     * Create an instance of {@link Anlagensachgruppe }
     */
    public Anlagensachgruppe createAnlagensachgruppe() {
        return new Anlagensachgruppe();
    }

    /**
     * Create an instance of {@link ReadByRecIdResult }
     */
    public ReadByRecIdResult createReadByRecIdResult() {
        return new ReadByRecIdResult();
    }

    /**
     * Create an instance of {@link ReadByRecId }
     */
    public ReadByRecId createReadByRecId() {
        return new ReadByRecId();
    }

    /**
     * Create an instance of {@link IsUpdated }
     */
    public IsUpdated createIsUpdated() {
        return new IsUpdated();
    }

}
