/*
 * Registry that a JAXBContext built on this package uses to find its classes and create instances
 * while unmarshalling. Each create method returns a new object with no fields set.
 */
package de.ixnovo.info.web19.Sachkontenuebersicht;

import jakarta.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {


    /**
     * JAXB needs this public no-argument constructor to instantiate the registry.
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

    /**
     * The new list holds no backing list yet. Its getter creates one on the first call, so callers
     * add records through getSachkontenuebersicht().
     */
    public SachkontenuebersichtList createSachkontenuebersichtList() {
        return new SachkontenuebersichtList();
    }

    public ReadMultiple createReadMultiple() {
        return new ReadMultiple();
    }

    public SachkontenuebersichtFilter createSachkontenuebersichtFilter() {
        return new SachkontenuebersichtFilter();
    }

    public GetRecIdFromKey createGetRecIdFromKey() {
        return new GetRecIdFromKey();
    }

    public ReadResult createReadResult() {
        return new ReadResult();
    }

    public Sachkontenuebersicht createSachkontenuebersicht() {
        return new Sachkontenuebersicht();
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
