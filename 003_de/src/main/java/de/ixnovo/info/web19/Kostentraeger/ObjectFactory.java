/*
 * Registry that JAXB consults to create the element classes of this package. Each method returns a
 * new, empty instance with no fields set, so callers fill in requests such as ReadMultiple or a
 * KostentraegerFilter before sending them.
 */
package de.ixnovo.info.web19.Kostentraeger;

import jakarta.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    /**
     * The factory keeps no state, and each call returns a fresh object, so no instance is shared
     * between requests.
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

    public KostentraegerList createKostentraegerList() {
        return new KostentraegerList();
    }

    public ReadMultiple createReadMultiple() {
        return new ReadMultiple();
    }

    public KostentraegerFilter createKostentraegerFilter() {
        return new KostentraegerFilter();
    }

    public GetRecIdFromKey createGetRecIdFromKey() {
        return new GetRecIdFromKey();
    }

    public ReadResult createReadResult() {
        return new ReadResult();
    }

    public Kostentraeger createKostentraeger() {
        return new Kostentraeger();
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
