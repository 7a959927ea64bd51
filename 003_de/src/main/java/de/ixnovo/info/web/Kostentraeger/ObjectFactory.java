package de.ixnovo.info.web.Kostentraeger;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the de.ixnovo.info.web.Kostentraeger package.
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups.  Factory methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.ixnovo.info.web.Kostentraeger
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Read }
     */
    public Read createRead() {
        // Each method returns a new empty instance; fields start null or default until set.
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
     * Create an instance of {@link KostentraegerList }
     */
    public KostentraegerList createKostentraegerList() {
        // The kostentraeger list inside is created only on first call of its getter.
        return new KostentraegerList();
    }

    /**
     * Create an instance of {@link ReadMultiple }
     */
    public ReadMultiple createReadMultiple() {
        return new ReadMultiple();
    }

    /**
     * Create an instance of {@link KostentraegerFilter }
     */
    public KostentraegerFilter createKostentraegerFilter() {
        return new KostentraegerFilter();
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
     * Create an instance of {@link Kostentraeger }
     */
    public Kostentraeger createKostentraeger() {
        return new Kostentraeger();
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
