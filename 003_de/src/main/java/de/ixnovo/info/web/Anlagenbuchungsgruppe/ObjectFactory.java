package de.ixnovo.info.web.Anlagenbuchungsgruppe;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * Registry JAXB uses to find the classes in this package; a new wrapper class must get a create
 * method here to be bound.
 */
@XmlRegistry
public class ObjectFactory {


	/**
	 * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.ixnovo.info.web.Anlagenbuchungsgruppe
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link Read }
	 * 
	 */
	public Read createRead() {
		return new Read();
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
	 * Create an instance of {@link AnlagenbuchungsgruppeList }
	 * 
	 */
	public AnlagenbuchungsgruppeList createAnlagenbuchungsgruppeList() {
		return new AnlagenbuchungsgruppeList();
	}

	/**
	 * Create an instance of {@link ReadMultiple }
	 * 
	 */
	public ReadMultiple createReadMultiple() {
		return new ReadMultiple();
	}

	/**
	 * Create an instance of {@link AnlagenbuchungsgruppeFilter }
	 * 
	 */
	public AnlagenbuchungsgruppeFilter createAnlagenbuchungsgruppeFilter() {
		return new AnlagenbuchungsgruppeFilter();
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
	 * Create an instance of {@link Anlagenbuchungsgruppe }
	 * 
	 */
	public Anlagenbuchungsgruppe createAnlagenbuchungsgruppe() {
		return new Anlagenbuchungsgruppe();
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
