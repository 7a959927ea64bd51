package de.ixnovo.info.web19.Nutzungsdauer;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the de.ixnovo.info.web19.Nutzungsdauer package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.ixnovo.info.web19.Nutzungsdauer
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link IsUpdatedResult }
     * 
     */
    public IsUpdatedResult createIsUpdatedResult() {
        // The binding uses this registry, listed in XmlSeeAlso on the port, to find every wrapper
        // class, so a newly added wrapper needs a factory method here.
        return new IsUpdatedResult();
    }

    /**
     * Create an instance of {@link GetRecIdFromKeyResult }
     * 
     */
    public GetRecIdFromKeyResult createGetRecIdFromKeyResult() {
        // GetRecIdFromKeyResult is named in the port's response wrapper.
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
     * Create an instance of {@link NutzungsdauerList }
     * 
     */
    public NutzungsdauerList createNutzungsdauerList() {
        return new NutzungsdauerList();
    }

    /**
     * Create an instance of {@link ReadMultiple }
     * 
     */
    public ReadMultiple createReadMultiple() {
        // ReadMultiple is the request wrapper for readMultiple on the port.
        return new ReadMultiple();
    }

    /**
     * Create an instance of {@link NutzungsdauerFilter }
     * 
     */
    public NutzungsdauerFilter createNutzungsdauerFilter() {
        return new NutzungsdauerFilter();
    }

    /**
     * Create an instance of {@link GetRecIdFromKey }
     * 
     */
    public GetRecIdFromKey createGetRecIdFromKey() {
        // GetRecIdFromKey is the request wrapper for getRecIdFromKey.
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
     * Create an instance of {@link Nutzungsdauer }
     * 
     */
    public Nutzungsdauer createNutzungsdauer() {
        return new Nutzungsdauer();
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
        // IsUpdated is the request wrapper for isUpdated.
        return new IsUpdated();
    }

}
