package de.ixnovo.info.web19.Anlagenbuchungsgruppe;

import jakarta.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {


    public ObjectFactory() {
    }

    /**
     * Create a new Read object.
     * 
     * @return
     */
    public Read createRead() {
        return new Read();
    }

    /**
     * Create a new IsUpdatedResult object.
     * 
     * @return
     */
    public IsUpdatedResult createIsUpdatedResult() {
        return new IsUpdatedResult();
    }

    /**
     * Create a new GetRecIdFromKeyResult object.
     * 
     * @return
     */
    public GetRecIdFromKeyResult createGetRecIdFromKeyResult() {
        return new GetRecIdFromKeyResult();
    }

    /**
     * Create a new ReadMultipleResult object.
     * 
     * @return
     */
    public ReadMultipleResult createReadMultipleResult() {
        return new ReadMultipleResult();
    }

    /**
     * Create a new AnlagenbuchungsgruppeList object.
     * 
     * @return
     */
    public AnlagenbuchungsgruppeList createAnlagenbuchungsgruppeList() {
        return new AnlagenbuchungsgruppeList();
    }

    /**
     * Create a new ReadMultiple object.
     * 
     * @return
     */
    public ReadMultiple createReadMultiple() {
        return new ReadMultiple();
    }

    /**
     * Create a new AnlagenbuchungsgruppeFilter object.
     * 
     * @return
     */
    public AnlagenbuchungsgruppeFilter createAnlagenbuchungsgruppeFilter() {
        return new AnlagenbuchungsgruppeFilter();
    }

    /**
     * Create a new GetRecIdFromKey object.
     * 
     * @return
     */
    public GetRecIdFromKey createGetRecIdFromKey() {
        return new GetRecIdFromKey();
    }

    /**
     * Create a new ReadResult object.
     * 
     * @return
     */
    public ReadResult createReadResult() {
        return new ReadResult();
    }

    /**
     * Create a new Anlagenbuchungsgruppe object.
     * 
     * @return
     */
    public Anlagenbuchungsgruppe createAnlagenbuchungsgruppe() {
        return new Anlagenbuchungsgruppe();
    }

    /**
     * Create a new ReadByRecIdResult object.
     * 
     * @return
     */
    public ReadByRecIdResult createReadByRecIdResult() {
        return new ReadByRecIdResult();
    }

    /**
     * Create a new ReadByRecId object.
     * 
     * @return
     */
    public ReadByRecId createReadByRecId() {
        return new ReadByRecId();
    }

    /**
     * Create a new IsUpdated object.
     * 
     * @return
     */
    public IsUpdated createIsUpdated() {
        return new IsUpdated();
    }

}
