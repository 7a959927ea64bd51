package de.ixnovo.info.web.Bewirtschaftungsstelle;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * JAXB finds the element classes through this registry, and the service port refers to it via
 * XmlSeeAlso. A new wrapper class needs a factory method here to be known to the context.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.ixnovo.info.web.Bewirtschaftungsstelle
     *
     */
    public ObjectFactory() {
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
     * Create an instance of {@link BewirtschaftungsstelleList }
     *
     */
    public BewirtschaftungsstelleList createBewirtschaftungsstelleList() {
        return new BewirtschaftungsstelleList();
    }

    /**
     * Create an instance of {@link ReadMultiple }
     *
     */
    public ReadMultiple createReadMultiple() {
        return new ReadMultiple();
    }

    /**
     * Create an instance of {@link BewirtschaftungsstelleFilter }
     *
     */
    public BewirtschaftungsstelleFilter createBewirtschaftungsstelleFilter() {
        return new BewirtschaftungsstelleFilter();
    }

    /**
     * Create an instance of {@link GetRecIdFromKey }
     *
     */
    public GetRecIdFromKey createGetRecIdFromKey() {
        return new GetRecIdFromKey();
    }

    /**
     * Create an instance of {@link ReadByRecIdResult }
     *
     */
    public ReadByRecIdResult createReadByRecIdResult() {
        return new ReadByRecIdResult();
    }

    /**
     * Create an instance of {@link Bewirtschaftungsstelle }
     *
     */
    public Bewirtschaftungsstelle createBewirtschaftungsstelle() {
        return new Bewirtschaftungsstelle();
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
