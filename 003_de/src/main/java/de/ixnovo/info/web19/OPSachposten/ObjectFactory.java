/*
 * Gives JAXB one factory method per request and response type in this package, and each returns a
 * fresh, empty instance with no fields set. The @XmlRegistry annotation lets a JAXBContext built
 * on the package discover these classes from here. Callers fill the returned objects through their
 * setters before marshalling.
 */
package de.ixnovo.info.web19.OPSachposten;

import jakarta.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    /**
     * JAXB needs a public no-argument constructor to instantiate the registry.
     */
    public ObjectFactory() {
    }

    public IsUpdatedResult createIsUpdatedResult() {
        return new IsUpdatedResult();
    }

    public Delete createDelete() {
        return new Delete();
    }

    public GetRecIdFromKeyResult createGetRecIdFromKeyResult() {
        return new GetRecIdFromKeyResult();
    }

    public UpdateMultiple createUpdateMultiple() {
        return new UpdateMultiple();
    }

    /**
     * The same list type is the body of UpdateMultiple, UpdateMultipleResult and
     * ReadMultipleResult.
     */
    public OPSachpostenList createOPSachpostenList() {
        return new OPSachpostenList();
    }

    public ReadMultiple createReadMultiple() {
        return new ReadMultiple();
    }

    /**
     * Filters are not set on ReadMultiple directly but added to the list that its getFilter
     * returns.
     */
    public OPSachpostenFilter createOPSachpostenFilter() {
        return new OPSachpostenFilter();
    }

    public DeleteResult createDeleteResult() {
        return new DeleteResult();
    }

    public GetRecIdFromKey createGetRecIdFromKey() {
        return new GetRecIdFromKey();
    }

    public ReadByRecIdResult createReadByRecIdResult() {
        return new ReadByRecIdResult();
    }

    public OPSachposten createOPSachposten() {
        return new OPSachposten();
    }

    public Update createUpdate() {
        return new Update();
    }

    public UpdateResult createUpdateResult() {
        return new UpdateResult();
    }

    public CreateResult createCreateResult() {
        return new CreateResult();
    }

    public CreateMultiple createCreateMultiple() {
        return new CreateMultiple();
    }

    public ReadMultipleResult createReadMultipleResult() {
        return new ReadMultipleResult();
    }

    public Create createCreate() {
        return new Create();
    }

    public CreateMultipleResult createCreateMultipleResult() {
        return new CreateMultipleResult();
    }

    public ReadByRecId createReadByRecId() {
        return new ReadByRecId();
    }

    public UpdateMultipleResult createUpdateMultipleResult() {
        return new UpdateMultipleResult();
    }

    public IsUpdated createIsUpdated() {
        return new IsUpdated();
    }

}
