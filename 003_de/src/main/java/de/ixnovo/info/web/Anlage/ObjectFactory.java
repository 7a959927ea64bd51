/*
 * Serves JAXB as a single registry for every request wrapper, response wrapper and data class of
 * this service. Because AnlagePort's @XmlSeeAlso names it, all these types enter the binding
 * context together.
 */
package de.ixnovo.info.web.Anlage;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * Each factory method returns a new, empty instance; callers set its fields before it is
 * marshalled.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * JAXB creates the registry by reflection, so it needs this public no-argument constructor.
     */
    public ObjectFactory() {
    }

    public Read createRead() {
        return new Read();
    }

    public IsUpdatedResult createIsUpdatedResult() {
        return new IsUpdatedResult();
    }

    public GetRecIdFromKeyResult createGetRecIdFromKeyResult() {
        return new GetRecIdFromKeyResult();
    }

    public ReadMultipleResult createReadMultipleResult() {
        return new ReadMultipleResult();
    }

    public AnlageList createAnlageList() {
        return new AnlageList();
    }

    public ReadMultiple createReadMultiple() {
        return new ReadMultiple();
    }

    public AnlageFilter createAnlageFilter() {
        return new AnlageFilter();
    }

    public GetRecIdFromKey createGetRecIdFromKey() {
        return new GetRecIdFromKey();
    }

    public ReadResult createReadResult() {
        return new ReadResult();
    }

    public Anlage createAnlage() {
        return new Anlage();
    }

    public ReadByRecIdResult createReadByRecIdResult() {
        return new ReadByRecIdResult();
    }

    public ReadByRecId createReadByRecId() {
        return new ReadByRecId();
    }

    public IsUpdated createIsUpdated() {
        return new IsUpdated();
    }

}
