package com.elverel.data;

import com.elverel.data.generated.ProtobufMetadata;
import com.elverel.jdbc.DataInserter;

import java.net.URL;
import java.sql.SQLException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

/**
 * Base for one data-source protocol; only runQuery and the String-hash readMetadata are required,
 * every other operation has a default.
 */
public abstract class Protocol {
	protected long m_protocolId;

	public Protocol(long protocolId) {
		this.m_protocolId = protocolId;
	}

	public long getProtocolId() {
		return m_protocolId;
	}

	/**
	 * Runs a query.
	 */
	public abstract ProtobufResultSet runQuery(String query,
											   List<Object> params, Optional<Duration> queryTimeout) throws Exception;

	/**
	 * Get metadata.
	 */
	public abstract ProtobufMetadata.MetadataMessage readMetadata(String query,
																  String sqlDialectPropertiesAsJson, String queryHash, boolean usePreparedQuery) throws Exception;

	/**
	 * Called to determine if connection is up an running.
	 */
	public boolean isConnected(int timeout) throws SQLException {
		// Default assumes the link is always up and ignores the timeout; override to actually
		// probe the connection.
		return true;
	}

	/**
	 * Releases any resources related to us.
	 */
	public void close() throws Exception {
	}

	/**
	 * Cancels the query in progress.
	 */
	public void cancelQuery() throws Exception{
		// No-op by default; canCancelQueries stays false so callers know a cancel has no effect.
		return;
	}

	/**
	 * Query to indicate if this protocol supports cancel query
	 */
	public boolean canCancelQueries(){
		return false;
	}

	/**
	 * Loads the JAAS configuration.
	 */
	public void loadJAASConfiguration() throws Exception {
		// Looks up jaas.conf at the classpath root relative to the concrete subclass's loader.
		URL configPath = getClass().getResource("/jaas.conf");
		if (configPath == null) {
			throw new Exception("Couldn't find JAAS configuration.");
		}

		// Sets a JVM-wide system property, so it affects every JAAS login in the process, not just
		// this protocol.
		System.setProperty("java.security.auth.login.config", configPath.toExternalForm());
	}

	public String getDriverVersionString() throws SQLException {
		// Empty string means unknown, not an error.
		return "";
	}

	public String getServerVersionString() throws SQLException {
		return "";
	}

	public String getDriverName() throws SQLException {
		return "";
	}

	public ProtobufMetadata.MetadataMessage readMetadata(String query,
														boolean usePreparedQuery, long queryhash, Optional<Duration> queryTimeout) throws Exception {
		// Overload taking a numeric hash and timeout; throws unless a subclass supports it.
		throw new UnsupportedOperationException("Unsupported operation readMetadata");
	}

	public ProtobufResultSet enumerateCatalogs() throws SQLException {
		throw new UnsupportedOperationException("Unsupported operation enumerateCatalogs");
	}

	public ProtobufResultSet enumerateSchemas(String catalog, String schema, boolean enableEscapeUnderscoreInNames) throws SQLException {
		throw new UnsupportedOperationException("Unsupported operation enumerateSchemas");
	}


	public ProtobufResultSet enumerateTables(String catalog, String schema, String table,
											 boolean bIncludeSystemTables, boolean enableEscapeUnderscoreInNames) throws Exception {
		throw new UnsupportedOperationException("Unsupported operation enumerateTables");
	}

	public ProtobufResultSet readForeignKeys(String catalog, String schema, String table) throws SQLException {
		throw new UnsupportedOperationException("Unsupported operation readForeignKeys");
	}

	public ProtobufResultSet readPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		throw new UnsupportedOperationException("Unsupported operation readPrimaryKeys");
	}

	public boolean hasCapability(String key) {
		// Default reports every capability as absent, for any key.
		return false;
	}

	public void setCapability(String key, String value) {
		throw new UnsupportedOperationException("Unsupported operation setCapability");
	}

	public DataInserter makeDataInserter(String sql, long queryHash) throws Exception{
		throw new UnsupportedOperationException("Unsupported operation makeDataInserter");
	}

	/**
	 * Returns a JSON string containing quoting, escaping and formatting information that applies to this driver.
	 */
	public String getDialectProperties() throws Exception {
		throw new UnsupportedOperationException("Unsupported operation getDialectProperties");
	}

	public boolean ignoreMetadataNullability() {
		return false;
	}

	/**
	 * Allows driver to indicate it needs ClientInfo to be set
	 */
	public boolean mustSetClientInfo() {
		return false;
	}


	/**
	 * Allows driver to set a collection of ClientInfo Key/Value pairs
	 */
	public void setClientInfo(Map<String, String> infos) throws SQLException {
		throw new UnsupportedOperationException("Unsupported operation setClientInfo");
	}
	/**
	 * Indicate that query is done, check if there are any errors during the process
	 */
	public void endQuery(Optional<Exception> exception) throws Exception {
		if (exception.isPresent()) {
			// Rethrows the exception reported during the query so the caller sees it at end of
			// query.
			throw exception.get();
		}
	}
	/**
	 * Returns a JDBC Properties containing ClientInfoProperties that applies to this driver.
	 */
	public Properties getClientInfo() throws SQLException {
		// Message names setClientInfo although this is the getter.
		throw new UnsupportedOperationException("Unsupported operation setClientInfo");
	}
}
