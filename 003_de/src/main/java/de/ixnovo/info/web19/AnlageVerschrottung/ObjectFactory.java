package de.ixnovo.info.web19.AnlageVerschrottung;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * de.ixnovo.info.web19.AnlageVerschrottung package.
 * <p>
 * An ObjectFactory allows you to programmatically construct new instances of
 * the Java representation for XML content. The Java representation of XML
 * content can consist of schema derived interfaces and classes representing the
 * binding of schema type definitions, element declarations and model groups.
 * Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory
{

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package:
	 * de.ixnovo.info.web19.AnlageVerschrottung
	 * 
	 */
	public ObjectFactory()
	{
	}

	/**
	 * Create an instance of {@link IsUpdatedResult }
	 * 
	 */
	public IsUpdatedResult createIsUpdatedResult()
	{
		// Each factory method returns a fresh, empty instance, and no field is set.
		return new IsUpdatedResult();
	}

	/**
	 * Create an instance of {@link GetRecIdFromKeyResult }
	 * 
	 */
	public GetRecIdFromKeyResult createGetRecIdFromKeyResult()
	{
		return new GetRecIdFromKeyResult();
	}

	/**
	 * Create an instance of {@link UpdateMultiple }
	 * 
	 */
	public UpdateMultiple createUpdateMultiple()
	{
		return new UpdateMultiple();
	}

	/**
	 * Create an instance of {@link AnlageVerschrottungList }
	 * 
	 */
	public AnlageVerschrottungList createAnlageVerschrottungList()
	{
		return new AnlageVerschrottungList();
	}

	/**
	 * Create an instance of {@link ReadMultiple }
	 * 
	 */
	public ReadMultiple createReadMultiple()
	{
		return new ReadMultiple();
	}

	/**
	 * Create an instance of {@link AnlageVerschrottungFilter }
	 * 
	 */
	public AnlageVerschrottungFilter createAnlageVerschrottungFilter()
	{
		return new AnlageVerschrottungFilter();
	}

	/**
	 * Create an instance of {@link GetRecIdFromKey }
	 * 
	 */
	public GetRecIdFromKey createGetRecIdFromKey()
	{
		return new GetRecIdFromKey();
	}

	/**
	 * Create an instance of {@link ReadByRecIdResult }
	 * 
	 */
	public ReadByRecIdResult createReadByRecIdResult()
	{
		return new ReadByRecIdResult();
	}

	/**
	 * Create an instance of {@link AnlageVerschrottung }
	 * 
	 */
	public AnlageVerschrottung createAnlageVerschrottung()
	{
		// This creates the record type that the Update, UpdateResult and ReadByRecIdResult
		// wrappers carry.
		return new AnlageVerschrottung();
	}

	/**
	 * Create an instance of {@link Update }
	 * 
	 */
	public Update createUpdate()
	{
		return new Update();
	}

	/**
	 * Create an instance of {@link UpdateResult }
	 * 
	 */
	public UpdateResult createUpdateResult()
	{
		return new UpdateResult();
	}

	/**
	 * Create an instance of {@link CreateResult }
	 * 
	 */
	public CreateResult createCreateResult()
	{
		return new CreateResult();
	}

	/**
	 * Create an instance of {@link CreateMultiple }
	 * 
	 */
	public CreateMultiple createCreateMultiple()
	{
		return new CreateMultiple();
	}

	/**
	 * Create an instance of {@link ReadMultipleResult }
	 * 
	 */
	public ReadMultipleResult createReadMultipleResult()
	{
		return new ReadMultipleResult();
	}

	/**
	 * Create an instance of {@link Create }
	 * 
	 */
	public Create createCreate()
	{
		return new Create();
	}

	/**
	 * Create an instance of {@link CreateMultipleResult }
	 * 
	 */
	public CreateMultipleResult createCreateMultipleResult()
	{
		return new CreateMultipleResult();
	}

	/**
	 * Create an instance of {@link ReadByRecId }
	 * 
	 */
	public ReadByRecId createReadByRecId()
	{
		return new ReadByRecId();
	}

	/**
	 * Create an instance of {@link UpdateMultipleResult }
	 * 
	 */
	public UpdateMultipleResult createUpdateMultipleResult()
	{
		return new UpdateMultipleResult();
	}

	/**
	 * Create an instance of {@link IsUpdated }
	 * 
	 */
	public IsUpdated createIsUpdated()
	{
		return new IsUpdated();
	}

}
