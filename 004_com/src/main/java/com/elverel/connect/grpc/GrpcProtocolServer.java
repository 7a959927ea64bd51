package com.elverel.connect.grpc;

import com.elverel.connect.service.ProtocolService;
import com.elverel.connect.util.IntegrationTestGrpcProtocolService;
import com.elverel.util.LogHelpers;

import io.grpc.Server;
import io.grpc.ServerInterceptors;
import io.grpc.ServerServiceDefinition;
import io.grpc.netty.NettyServerBuilder;
import io.micrometer.core.instrument.Tags;
import io.netty.channel.epoll.Epoll;
import io.netty.channel.epoll.EpollEventLoopGroup;
import io.netty.channel.epoll.EpollServerDomainSocketChannel;
import io.netty.channel.unix.DomainSocketAddress;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* GrpcProtocolServer - creates and starts the GRPC server.
*/
 
public class GrpcProtocolServer 
{
	private final static String PROTOCOLSERVER_PORT = "protocolserver.port";
	private final static String TABLEAU_UNIX_DOMAIN_PATH = "tableau.unix.domain.path";
	private final static String PROTOCOLSERVER_LOCALHOST = "protocolserver.localhost";
	private final static String TABLEAU_PORT_FILE = "tableau.port.file";
	
	private final static SecureRandom RANDOM = new SecureRandom();

	private final Logger m_logger = LoggerFactory.getLogger( GrpcProtocolServer.class );
	
	// Protocol service consumed by this interface.
	private final GrpcProtocolService m_protocolService;
	// The grpc server built by this interface.
	private Server m_server;
	// Event loop groups created for the unix domain socket server, if any.
	private EpollEventLoopGroup m_bossGroup;
	private EpollEventLoopGroup m_workerGroup;
	
	public GrpcProtocolServer( )
	{
		Tags tags = Tags.empty();
		// getTags swallows lookup failures, so the tags may hold only some of pod, HostAddress and
		// CanonicalHostName.
		tags = getTags( tags );
		
		// Construct the protocol service.
		if ( IntegrationTestGrpcProtocolService.useTestService())
		{
			m_protocolService = new IntegrationTestGrpcProtocolService( new ProtocolService( ), tags );
		}
		else
		{
			m_protocolService = new GrpcProtocolService( new ProtocolService( ), tags );
		}
	}
	
	/**
	 * Start the gRPC server.
	 * 
	 * @throws Exception
	 */
	public void start( ) throws Exception
	{
		try
		{
			// Uses a unix domain socket on Linux when enabled, otherwise TCP.
			boolean isLinux = System.getProperty( "os.name" ).startsWith( "Linux" );
			boolean unixDomainEnabled = Boolean.valueOf( System.getProperty( "tableau.unix.domain.enabled" ) );

			if ( isLinux && unixDomainEnabled )
			{
				startServerUnixDomain( );
			}
			else
			{
				startServerLocalTcp( );
			}
		}
		catch( Exception e)
		{
			shutdownEventLoopGroups( );
			m_logger.error("Failed to start Grpc services Exception.",  e);
			System.err.println("Failed to start Grpc services.");
			// Flush logs on failure.
			LogHelpers.flushLogs( );
			throw e;
		}
		catch ( Throwable t )
		{
			shutdownEventLoopGroups( );
			m_logger.error("Fatal error (non-Exception) during GrpcProtocolServer.start() Throwable.", t);
			System.err.println("Fatal error (non-Exception) during GrpcProtocolServer.start() Throwable.");
			// Flush logs on failure.
			LogHelpers.flushLogs();
			throw t;
		}
	}
	
	/**
	 * Start the gRPC service using Netty, TCP connection on localhost.
	 * 
	 * @throws IOException
	 */
	private void startServerLocalTcp() throws IOException
	{
		// Port numbers below 1024 (privileged ports) are reserved in Unix.  Lets default to an ephemeral port by passing '0'.
		int portNumber = 0;
		// System property protocolserver.port may set an explicit port.
		String port = System.getProperty( PROTOCOLSERVER_PORT );
		// An unset property keeps port 0, and the OS picks the port; the real port is read back
		// from the server after start.
		if ( port != null )
		{
			portNumber = Integer.parseInt( port );
		}

		// Defaults to true, binding only to localhost; false binds the wildcard address on all
		// interfaces.
		boolean useLocalhost = Boolean.valueOf(System.getProperty(PROTOCOLSERVER_LOCALHOST, "true"));
		
		SocketAddress address = useLocalhost ? new InetSocketAddress("localhost", portNumber)
											 : new InetSocketAddress(portNumber);
		
		// Create the server builder; intercept the endpoints with the protocol server interceptor.
		ServerServiceDefinition intercepted = ServerInterceptors.intercept( m_protocolService,
																			new ProtocolServerInterceptor() );
		
		// The property is in megabytes: the default "4" gives 4 * 1024 * 1024 = 4194304 bytes.
		// Values of 2048 or more overflow int.
		int maxInboundMessageSize = Integer.parseInt(System.getProperty("java.grpc.max.message.size.inbound", "4")) * 1024 * 1024; // Convert MB from system property to bytes
		m_server = NettyServerBuilder.forAddress(address)
									 .addService(intercepted)
									 .addService( new HealthGrpcService() )
									 .maxInboundMessageSize( maxInboundMessageSize )
									 .build();
		m_server.start();

		String msg = String.format("Grpc started, listening on %d.", m_server.getPort());
		String inetAddressMsg = String.format("Protocol Server InetAddress HostAddress=%s , CanonicalHostName=%s , HostName=%s",
				InetAddress.getLocalHost().getHostAddress(),
				InetAddress.getLocalHost().getCanonicalHostName(),
				InetAddress.getLocalHost().getHostName());
		m_logger.info(msg);
		m_logger.info(inetAddressMsg);	
		// Write endpoint to file (for gRPC interface consumers to connect to).
		writeEndpointToFile(Integer.toString(m_server.getPort()));
	}
	
	/**
	 * Start the gRPC service using a unix domain socket.
	 */
	private void startServerUnixDomain() throws IOException
	{
		String socketPath = System.getProperty( TABLEAU_UNIX_DOMAIN_PATH );
		if ( socketPath == null )
		{
			 // Without a configured path, a random int suffix makes the name unique for each run,
			 // e.g. /tmp/jprotocol-server-domain-socket--12345; the suffix can be negative.
			 socketPath = "/tmp/jprotocol-server-domain-socket-" + RANDOM.nextInt( );
		}

		// Binding fails on an existing path, so an existing file is reported here with a clearer
		// message rather than removed.
		if ( Files.exists( Paths.get( socketPath ) ) )
		{
			String msg = String.format( "A socket file already exists at : %s. Delete the file and try again.", socketPath );
			throw new IOException( msg );
		}
		
		if ( !Epoll.isAvailable() )
		{
			String msg = "Epoll not available, can't attach to unix domain socket.";
			m_logger.error( msg );
			throw new java.lang.RuntimeException( msg );
		}
		
		// The unix domain socket channel needs Epoll event loop groups.
		EpollEventLoopGroup boss = new EpollEventLoopGroup( 1 );
		EpollEventLoopGroup worker = new EpollEventLoopGroup();
		m_bossGroup = boss;
		m_workerGroup = worker;

		// Create the server builder; intercept the endpoints with the protocol server interceptor. 
		ServerServiceDefinition intercepted = ServerInterceptors.intercept( m_protocolService, new ProtocolServerInterceptor() );
		int maxInboundMessageSize = Integer.parseInt(System.getProperty("java.grpc.max.message.size.inbound", "4")) * 1024 * 1024; // Convert MB from system property to bytes
		m_server = NettyServerBuilder.forAddress( new DomainSocketAddress( socketPath ) )
									 .channelType( EpollServerDomainSocketChannel.class )
									 .bossEventLoopGroup( boss )
									 .workerEventLoopGroup( worker )
									 .addService(intercepted)
									 .addService( new HealthGrpcService() )
									 .maxInboundMessageSize( maxInboundMessageSize )
									 .build();
		
 		m_server.start();
 
 		String msg = String.format( "Grpc started, attached to %s", socketPath);
 		m_logger.info( msg );
 		System.out.println( msg );
		writeEndpointToFile(socketPath);
	}

	/**
	 *  Write gRPC connection endpoint to a file so consumers of the API can connect to the server.
	 * 
	 *  The string will be the port the server is listening to, or a unix domain socket path
	 */
	private void writeEndpointToFile( String endPoint) throws FileNotFoundException, UnsupportedEncodingException
	{
		// Without this property the endpoint is only logged, and consumers have to learn it some
		// other way.
		String portFilePath = System.getProperty( TABLEAU_PORT_FILE );
		if ( portFilePath == null )
		{
			m_logger.warn( "tableau.port.file system property not set.");
			return;
		}
		
		try
		{
			File portFile = new File( portFilePath );
			// Creates or truncates the file. The endpoint is written as a single line: a port
			// number for TCP or a socket path for a domain socket.
			PrintStream output = new PrintStream( portFile, "UTF-8");
			
			output.println( endPoint );
			output.close();
		}
		catch( FileNotFoundException | UnsupportedEncodingException e)
		{
			m_logger.error( "Failed to write port file.",  e);
			throw e;
		}
		
		m_logger.info("Wrote endpoint to file {}", portFilePath );
	}
	
	/**
	 * Shut down the server.
	 */
	public void shutdown()
	{
		// m_server is null if start was never called or failed before build, so shutdown still
		// prints its final message.
		if ( m_server != null ) 
		{
			m_server.shutdown();
			// Blocks until in-flight calls finish; with no timeout, this shutdown hook can hang
			// until ErrorHandler's halt or an external kill.
			awaitTermination();
		}
		
		shutdownEventLoopGroups( );
		
		// Send a last message to stdout.
		System.out.println( "Server shutdown." );
	}
	
	
	/**
	 * Wait for termination
	 */
	public void awaitTermination()
	{
		try
		{
			if ( m_server != null )
			{
				m_server.awaitTermination();
			}
		}
		catch ( InterruptedException e )
		{
			// Interrupted while waiting for termination; nothing to do.
		}
	}

	/**
	 * Shut down the event loop groups created for the unix domain socket server.
	 */
	private void shutdownEventLoopGroups()
	{
		if ( m_bossGroup != null )
		{
			m_bossGroup.shutdownGracefully();
			m_bossGroup = null;
		}
		if ( m_workerGroup != null )
		{
			m_workerGroup.shutdownGracefully();
			m_workerGroup = null;
		}
	}

	/**
	 * Set the tag information with pod and machine information.
	 */
	private Tags getTags(Tags tags)
	{
		try{
			// The pod tag defaults to "localhost" when tableau.pod is unset.
			tags = tags.and( "pod", Optional.ofNullable( System.getProperty( "tableau.pod" ) ).orElse( "localhost" ) );
			tags = tags.and( "HostAddress", InetAddress.getLocalHost().getHostAddress() );
			tags = tags.and( "CanonicalHostName", InetAddress.getLocalHost().getCanonicalHostName() );
		}catch(Exception e) {
			m_logger.error("Failed to load Grpc services server host information",  e);
		}
		return tags;
	}

}
