package de.ixnovo.sap3;

import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoContext;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.ext.Environment;

import java.util.HashMap;
import java.util.Properties;

public class SAPAdapter
{
	/**
	 * Repositories are cached per destination for the process lifetime and are not dropped when
	 * logon properties change; the map is unsynchronized.
	 */
	private static HashMap<String, JCoRepository> repositoryMap = new HashMap<>();
	private static B2DestinationDataProvider dataProvider = null;

	/**
	 * Holt sich via cache oder neu aufgesetzt ein Repository für eine Destination
	 */
	private static JCoRepository getRepository( String destinationName ) throws JCoException
	{
		if ( repositoryMap.get( destinationName ) == null )
		{
			JCoDestination destination = JCoDestinationManager.getDestination( destinationName );
			repositoryMap.put( destinationName, destination.getRepository() );
		}
		return repositoryMap.get( destinationName );
	}

	/**
	 * initialisiert den DestinationDataProvider
	 */
	public static void initDataProvider()
	{
		// The provider is registered only once, because the environment accepts a single data
		// provider; the check is not synchronized.
		if ( dataProvider == null )
		{
			dataProvider = new B2DestinationDataProvider();
			Environment.registerDestinationDataProvider( dataProvider );
		}
	}

	/**
	 * setzt die Logon-Properties unter dem Namen
	 * @param destinationName eindeutiger Name
	 * @param logonProps Properties
	 */
	public static void setLogonProps( String destinationName, Properties logonProps )
	{
		// Ensures the provider exists before properties are stored.
		initDataProvider();
		dataProvider.changeProperties( destinationName, logonProps );
	}

	/**
	 * holt sich ein Funktionstemplate und daraus eine Funktion. Die
	 * Funktion kann mit executeFunction auf der Destination ausgeführt werden.
	@param destinationName Name der Destination
	@param funcName BAPI-Name
	@return Function
	 */
	public static JCoFunction getFunction( String destinationName, String funcName ) throws JCoException
	{
		JCoFunctionTemplate funcTemplate = getRepository( destinationName )
				.getFunctionTemplate( funcName.toUpperCase() );
		if ( funcTemplate != null )
		{
			return funcTemplate.getFunction();
		}
		else
			throw new JCoException( 999, "SAPAdapter", "unbekannte SAP-Funktion " + funcName );
	}

	/**
	 * Führt die BAPI auf der Destination aus
	 * 
	 * @param destinationName Name der Destination
	 * @param func BAPI
	 */
	public static void executeFunction( String destinationName, JCoFunction func ) throws JCoException
	{
		JCoDestination destination;
		destination = JCoDestinationManager.getDestination( destinationName );
		func.execute( destination );
	}

	/**
	 * Context beginnen
	 */
	public static void beginContext( String destinationName ) throws JCoException
	{
		JCoDestination destination = JCoDestinationManager.getDestination( destinationName );
		// begin and end must be paired for the same destination so that calls in between share one
		// stateful session.
		JCoContext.begin( destination );
	}

	/**
	 * Context beenden
	 */
	public static void endContext( String destinationName ) throws JCoException
	{
		JCoDestination destination = JCoDestinationManager.getDestination( destinationName );
		JCoContext.end( destination );
	}

	/**
	 * Holt die Attributes einer Destination
	@return JCoAttributes
	 */
	public static JCoAttributes getAttributes( String destinationName ) throws JCoException
	{
		JCoDestination destination = JCoDestinationManager.getDestination( destinationName );
		return destination.getAttributes();
	}
}
