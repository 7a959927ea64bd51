package de.ixnovo.info.web19.Anlagensachgruppe;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the de.ixnovo.info.web19.Anlagensachgruppe package.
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
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.ixnovo.info.web19.Anlagensachgruppe
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Read }
     *
     */
    public Read createRead() {
        // The new Read has a null code until it is set.
        return new Read();
    }

    /**
     * Create an instance of {@link IsUpdatedResult }
     *
     */
    public IsUpdatedResult createIsUpdatedResult() {
        // The flag starts as false, because the field is a primitive boolean.
        return new IsUpdatedResult();
    }

    /**
     * Create an instance of {@link GetRecIdFromKeyResult }
     *
     */
    public GetRecIdFromKeyResult createGetRecIdFromKeyResult() {
        // Returned empty; the caller fills it in.
        return new GetRecIdFromKeyResult();
    }

    /**
     * Create an instance of {@link ReadMultipleResult }
     *
     */
    public ReadMultipleResult createReadMultipleResult() {
        // The wrapped list starts as null until it is set.
        return new ReadMultipleResult();
    }

    /**
     * Create an instance of {@link AnlagensachgruppeList }
     *
     */
    public AnlagensachgruppeList createAnlagensachgruppeList() {
        // Its item list is created lazily by its getter.
        return new AnlagensachgruppeList();
    }

    /**
     * Create an instance of {@link ReadMultiple }
     *
     */
    public ReadMultiple createReadMultiple() {
        return new ReadMultiple();
    }

    /**
     * Create an instance of {@link AnlagensachgruppeFilter }
     *
     */
    public AnlagensachgruppeFilter createAnlagensachgruppeFilter() {
        // Field and criteria start null and must both be set before sending.
        return new AnlagensachgruppeFilter();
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
     * Create an instance of {@link Anlagensachgruppe }
     *
     */
    public Anlagensachgruppe createAnlagensachgruppe() {
        // Returned with every field unset.
        return new Anlagensachgruppe();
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
        // The recId starts null.
        return new ReadByRecId();
    }

    /**
     * Create an instance of {@link IsUpdated }
     *
     */
    public IsUpdated createIsUpdated() {
        // The Key starts null.
        return new IsUpdated();
    }

}
