package com.elverel.connect;

import com.elverel.connect.grpc.GrpcProtocolServer;
import com.elverel.connect.util.ProxyConfiguration;
import com.elverel.connect.util.SSLConfiguration;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Optional;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Protocol Server startup. 
 */
public class ProtocolServerMain
{
	public static final String PROTOCOL_SERVER_STARTING = "Protocol Server starting.";

	static final Logger LOGGER;
	// The name of the JVM property used to set the id of the parent process.
	static final String TABLEAU_PPID = "tableau.ppid";

	/**
	 * Stays empty unless the tableau.ppid property is set at startup; main never reads it back, so
	 * holding it here is what keeps the task reachable.
	 */
	static Optional<HeartBeatTask> s_heartBeatTask = Optional.empty();

	static 
	{
		// Runs before the logger is created so that properties read from the file, such as logging
		// settings, are already system properties when the logger factory first initializes.
		loadServiceProperties();
		LOGGER = LoggerFactory.getLogger(ProtocolServerMain.class);
	}

    /**
    *  Sets up the trust store and proxies, then starts gRPC.  Startup is then blocked
    *  until gRPC is shutdown.
    */
	public static void main( String[] args ) throws Exception
	{

		SSLConfiguration.setupTrustStore();
		ProxyConfiguration.configureProxies();

		ProtocolServerArgParser argParser = new ProtocolServerArgParser( );
		argParser.parseArgs( args );

        // Automatically connect to a server, gather the required information and output them onto the command line
		if ( argParser.isConnectMode( ) )
		{
			// Connect mode never reaches the gRPC server; the process exits with status 0 once the
			// CLI command returns.
			CLICommands.connect( argParser.getUrl( ), argParser.getUser( ), argParser.shouldPromptForPassword( ) );
			System.exit( 0 );
		}

		LOGGER.info( PROTOCOL_SERVER_STARTING );
		System.out.printf( "%s %s %n", LocalDateTime.now( ), PROTOCOL_SERVER_STARTING );

		String parentPID = System.getProperty( TABLEAU_PPID );
		if ( parentPID != null )
		{
			// A non-numeric tableau.ppid throws NumberFormatException here and aborts startup
			// before the server starts.
			final int parentPid = Integer.parseInt( parentPID );
			LOGGER.info( "Starting HeartBeatTask to check for parent exit." );
			s_heartBeatTask = Optional.of( new HeartBeatTask( parentPid ) );
		}
		
		// Only a case-insensitive "true" enables secured mode; a missing or any other value runs
		// unsecured.
		boolean secured = Boolean.valueOf(System.getProperty( "tableau.auth.required" ));
		if (secured)
		{
			LOGGER.info("Running secured. Authentication will be required.");
		}
		else
		{
			LOGGER.warn("Running unsecured. Authentication will not be required.");
		}

		GrpcProtocolServer server = new GrpcProtocolServer();
		server.start();
		// The hook is registered only after start succeeds, so a failed start leaves no hook
		// calling shutdown.
		Runtime.getRuntime().addShutdownHook(new Thread(server::shutdown));
		// Blocks the main thread until the server terminates.
		server.awaitTermination();
	}

    // Load the config property file whose path is set to be the System property tableau.properties.filename.
	static void loadServiceProperties( ) throws RuntimeException
	{
		String servicePropertiesFilename = System.getProperty( "tableau.properties.filename" );
		if ( servicePropertiesFilename == null )
		{
			return;
		}
		
		// The file is read as UTF-8 instead of the ISO-8859-1 that Properties.load(InputStream)
		// assumes.
		try ( InputStreamReader inputStreamReader = new InputStreamReader( new FileInputStream( servicePropertiesFilename ),
																		   StandardCharsets.UTF_8.name( ) ) )
		{
			Properties prop = new Properties( );
			prop.load( inputStreamReader );
			Properties currentProps = System.getProperties( );
			// File entries override any system property with the same key, including ones set on
			// the command line.
			currentProps.putAll( prop );
			System.setProperties( currentProps );
		}
		catch ( Exception e )
		{
			String msg = String.format( "Failed to load properties file %s.", servicePropertiesFilename );
			// Thrown from the static initializer, this surfaces as ExceptionInInitializerError and
			// the class fails to load.
			throw new RuntimeException( msg, e );
		}
	}
}
