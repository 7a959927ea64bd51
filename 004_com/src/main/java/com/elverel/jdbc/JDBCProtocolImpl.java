/*
 * Opens and wraps one JDBC connection and serves queries, metadata lookups and dialect facts
 * through the Protocol interface, converting every result into protobuf result sets or metadata
 * messages. The constructor merges connection properties from three sources, prepares the SSL temp
 * store and then connects either directly through the driver manager or through one of several
 * Kerberos paths chosen by the attribute map. A capability map, filled through setCapability after
 * construction, drives most later behaviour: timeouts, fetch sizing, string limits, value binding
 * options and whether queries run inside a transaction that endQuery must finish. Statements that
 * produce a result set are handed to the result wrapper and left open, while the most recently
 * created statement is remembered so cancelQuery can reach it. close releases the connection and
 * the temp store, after which methods that use the connection can no longer work.
 */
package com.elverel.jdbc;

import com.elverel.auth.KerberosContext;
import com.elverel.connect.core.Threading;
import com.elverel.connect.service.QueryHelpers;
import com.elverel.data.BlockBuilder;
import com.elverel.data.ProtobufJDBCResultSet;
import com.elverel.data.ProtobufResultSet;
import com.elverel.data.Protocol;
import com.elverel.data.generated.DataStream;
import com.elverel.data.generated.ProtobufMetadata;
import com.elverel.util.AppConfig;
import com.elverel.util.LogHelpers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.TimeZone;

import javax.security.auth.Subject;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JDBCProtocolImpl extends Protocol {
  private static final Logger LOGGER =
          LoggerFactory.getLogger(
                  JDBCProtocolImpl.class);
  /**
   * Protocol id used by the three-argument constructor when the caller supplies none.
   */
  private static final long DEFAULT_PROTOCOL_ID = -1;

  /**
   * One UTC calendar per instance, passed when binding date and timestamp parameters so the
   * decoded values are written as UTC rather than in the JVM default zone.
   */
  private final Calendar m_utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
  private String m_connectString;
  /**
   * The live connection; it stays null until a constructor path assigns it and becomes null again
   * in close, and most methods use it without a null check.
   */
  private Connection m_conn;
  /**
   * Caller's attribute map, kept by reference; the integrated auth path can add a
   * workgroup-auth-mode entry to it, and later only the fetch-size-custom key is read.
   */
  private Map<String, String> m_attr;
  /**
   * Capability flags stored as strings; the map starts empty, so every capability test is false
   * until setCapability is called.
   */
  private Map<String, String> m_capabilities;
  /**
   * Temp store built from the merged properties; closeSslTempStore closes it and sets it to null
   * so later calls do nothing.
   */
  private SSLTempStore m_sslTempStore;
  /**
   * Last statement made by getStatement or prepareStatement; cancelQuery cancels this one, and it
   * is not cleared when the statement finishes.
   */
  private Statement m_activeStatement;

  /**
   * Decodes the raw values of Date, Time and Timestamp parameters into JDBC date and time objects.
   */
  BlockBuilder m_builder = new BlockBuilder();

public JDBCProtocolImpl(String connectString,
                   HashMap<String, String> properties,
                   HashMap<String, String> attr,
                   long protocolId)
        throws Exception {
    // Steps run in a fixed order: driver loaded, JAAS configured, properties merged, TNS location
    // set, temp store built, then the connection opened.
    super(protocolId);
    loadDriver(connectString);
    LOGGER.debug("Loading JAAS configuration.");
    loadJAASConfiguration();
    m_connectString = connectString;
    m_attr = attr;
    m_capabilities = new HashMap<String, String>();
    m_sslTempStore = null;
    try {
      // Copying into a fresh Properties keeps the later merges and removals away from the caller's
      // map.
      Properties localProperties = new Properties();
      localProperties.putAll(properties);
      // Merge order decides which value wins: caller properties first, then the jdbcproperties
      // text, then the custom properties file. Whether the file is read is decided only by the
      // caller's map, not by keys that jdbcproperties adds.
      if (attr.containsKey("jdbcproperties") && !attr.get("jdbcproperties").isEmpty())
        setCustomProperties(attr, localProperties);
      if (properties.containsKey("custom-properties-file"))
        setCustomProperties(localProperties);
      // Runs before connecting so the driver already sees the tns_admin system property when it
      // resolves names.
      setTNSAdmin();
      LOGGER.info("Connecting to {}", LogHelpers.getSanitizedConnectString(connectString));
      Properties sanitizedProperties = LogHelpers.getSanitizedProperties(localProperties);
      if (sanitizedProperties.size() > 0) {
        LOGGER.info("Connection properties {}", sanitizedProperties);
      }
      // Built after all merges so it sees the final properties, and before connecting, so a failed
      // connect still reaches the cleanup in the catch block.
      m_sslTempStore = new SSLTempStore(localProperties, attr);

      // Boolean.valueOf gives false for a missing property, so the non-server path is the default.
      Boolean isTableauServer = Boolean.valueOf(System.getProperty("tableau.isServer"));
      // Only the exact value auth-integrated selects integrated auth; rollback is passed as true
      // only when the :rollback attribute is exactly "true".
      if (attr.containsKey("authentication") && attr.get("authentication").equals("auth-integrated"))
        createConnectionWithIntegratedAuth(isTableauServer, localProperties, attr);
      else {
        m_conn = getConnection(connectString, localProperties,  attr.getOrDefault(":rollback", "false").equals("true"));
      }
    } catch (Exception e) {
      try {
        closeSslTempStore();
      } catch (Exception ee) {
        LOGGER.error("Exception while deleting keyStore file.",ee);
      }
      throw e;
    }
  }

  /**
   * Replaces the connection without closing the one already held.
   */
  public void setConnection(Connection connection) {
    m_conn = connection;
  }

  /**
   * Parses the specification version as a float: "1.8" gives 1.8 and throws, "11" or "17" pass. A
   * version that does not parse is only logged, so the check then passes.
   */
  public static synchronized void checkJavaVersionForWindowsSSO() throws Exception {
    String javaSpecVersion = java.lang.System.getProperty("java.specification.version");
    try {
      float majorVersion = Float.parseFloat(javaSpecVersion);
      if (majorVersion < 11.0f) {
        throw new Exception(String.format("Install Java version 11 or greater for Windows SSO. Found version %s.",
          javaSpecVersion));
      }
    } catch (NumberFormatException e) {
      LOGGER.warn("Could not parse Java major version.");
    }
  }

  /**
   * Takes the default credential the GSS manager finds for the current Kerberos login and builds
   * the Oracle connection with it.
   */
  private Connection createOracleNativeKerberosConnection(Properties localProperties)
      throws Exception {
    GSSManager m = GSSManager.getInstance();
    GSSCredential credential = m.createCredential(GSSCredential.INITIATE_AND_ACCEPT);
    return createOracleKerberosConnectionImpl(localProperties, credential);
  }

  /**
   * Reflection keeps the Oracle driver classes a runtime need only. It reads m_connectString, so
   * that field must be assigned before this runs, which the constructor does before connecting.
   * Order: new data source, URL, properties, builder, credential, build.
   */
  private Connection createOracleKerberosConnectionImpl(Properties localProperties,
                                                        GSSCredential credential) throws Exception {

    Class<?> oracleClass = Class.forName("oracle.jdbc.pool.OracleDataSource");
    Constructor constructor = oracleClass.getConstructor();
    Object obj = constructor.newInstance();
    Method setURLMethod = oracleClass.getDeclaredMethod("setURL", String.class);
    setURLMethod.invoke(obj, m_connectString);
    Method setConnectionPropertiesMethod = oracleClass.getDeclaredMethod("setConnectionProperties", Properties.class);
    setConnectionPropertiesMethod.invoke(obj, localProperties);
    Method createConnectionBuilderMethod = oracleClass.getDeclaredMethod("createConnectionBuilder");
    Object oracleConnectionBuilderObj = createConnectionBuilderMethod.invoke(obj);
    Class<?> oracleConnectionBuilderClass = Class.forName("oracle.jdbc.pool.OracleConnectionBuilderImpl");
    Method gssCredentialMethod = oracleConnectionBuilderClass.getDeclaredMethod("gssCredential", GSSCredential.class);
    gssCredentialMethod.invoke(oracleConnectionBuilderObj, credential);
    Method buildMethod = oracleConnectionBuilderClass.getDeclaredMethod("build");
    return (Connection) buildMethod.invoke(oracleConnectionBuilderObj);
  }

  /**
   * TNS_ADMIN wins when set; otherwise ORACLE_HOME/network/admin is used, e.g.
   * ORACLE_HOME=/opt/ora gives /opt/ora/network/admin. With neither variable the property is left
   * as it was, and because it is JVM-wide it affects every connection in the process.
   */
  private void setTNSAdmin() {

    String tnsAdmin = System.getenv("TNS_ADMIN");
    if (tnsAdmin == null) {
      String oracleHome = System.getenv("ORACLE_HOME");
      if (oracleHome != null) {
        Path tnsAdminPath = Paths.get(System.getenv("ORACLE_HOME"), "network", "admin");
        tnsAdmin = tnsAdminPath.toString();
      }
    }
    if (tnsAdmin != null) {
      LOGGER.info("setTNSAdmin to {}", tnsAdmin);
      System.setProperty("oracle.net.tns_admin", tnsAdmin);
    }
  }

  // Creates the connection for integrated authentication, using Kerberos where the auth mode needs it.
  private void createConnectionWithIntegratedAuth(boolean isTableauServer, Properties localProperties, Map<String, String> attr)
          throws Exception {
    // Outside server mode no Kerberos context is built: Oracle gets the native GSS credential,
    // other classes rely on whatever the driver does itself. The attr map must contain a class
    // entry or the comparison throws.
    if (!isTableauServer) {
      if(attr.get("class").equals("oracle")) {
        m_conn = createOracleNativeKerberosConnection(localProperties);
      } else {
        m_conn = getConnection(m_connectString, localProperties, false);
      }

      return;
    }

    // workgroup-auth-mode is set to as-is when not defined
    if (!attr.containsKey("workgroup-auth-mode") || attr.get("workgroup-auth-mode").isEmpty()) {
      // This writes into the caller's map, which is also m_attr, so the default stays visible
      // after construction.
      attr.put("workgroup-auth-mode", "as-is");
    }

    KerberosContext kerberosContext = null;

    // as-is and kerberos-impersonate differ only by the impersonation flag given to
    // KerberosContext; saml-impersonate-client leaves the context null.
    switch (attr.get("workgroup-auth-mode")) {
      case "as-is" : {
          kerberosContext = new KerberosContext(localProperties, attr, false);
          break;
      }
      case "kerberos-impersonate" : {
          kerberosContext = new KerberosContext(localProperties, attr, true);
          break;
      }
      case "db-impersonate" : {
        // The property defaults to "true", so Kerberos is used unless it is set to something other
        // than true; otherwise the method connects directly and returns before the class checks
        // below.
        boolean useKerberos = Boolean.parseBoolean(System.getProperty("tableau.kerb.useKerberosForRunasDbImpersonation", "true"));
        if (useKerberos) {
          kerberosContext = new KerberosContext(localProperties, attr, false);
          break;
        }

        m_conn = getConnection(m_connectString, localProperties, false);
        return;
      }
      case "saml-impersonate-client" : {
        // No Kerberos context; connects with the plain properties below
        break;
      }

      // Any other mode string fails construction, and the constructor's catch then removes the
      // temp store.
      default: {
        throw new Exception(
                String.format("Error : Unsupported authentication mode %s", attr.get("workgroup-auth-mode")));
      }
    }
    // The Oracle class is tested before the mode, so Oracle connections always take the reflective
    // builder path under the service subject.
    if(attr.get("class").equals("oracle")) {
      m_conn = createOracleKerberosConnection(localProperties, kerberosContext);
    }
    else if (attr.get("workgroup-auth-mode").equals("saml-impersonate-client")) {
      m_conn = getConnection(m_connectString, localProperties, false);
    } else {
      m_conn = createConnectionWithSubject(kerberosContext,  m_connectString, localProperties);
    }
  }

  /**
   * Static so it can be called from the privileged actions; the rollback flag is passed through
   * unchanged.
   */
  public static Connection getConnection(String url, Properties info, boolean rollback) throws SQLException {
    return JDBCDriverManager.getConnection(url, info, rollback);
  }

  /**
   * Runs the reflective builder inside Subject.doAs with the service subject, supplying the
   * context's credentials explicitly.
   */
  private Connection createOracleKerberosConnection(Properties localProperties, KerberosContext kerberosContext)
          throws Exception {
        return Subject.doAs(kerberosContext.getServiceSubject(),
                (PrivilegedExceptionAction<Connection>) () -> createOracleKerberosConnectionImpl(localProperties, kerberosContext.getCredentials()));
  }

  /**
   * The driver opens the connection inside Subject.doAs, so its Kerberos exchange runs as the
   * service subject; checked exceptions from the action arrive wrapped in
   * PrivilegedActionException.
   */
  private Connection createConnectionWithSubject(KerberosContext kerberosContext,
                                                          final String connectString, Properties localProperties)
          throws PrivilegedActionException {

    return Subject.doAs(kerberosContext.getServiceSubject(),
            (PrivilegedExceptionAction<Connection>) () ->  getConnection(connectString, localProperties, false));
  }

  public JDBCProtocolImpl(String connectString,
                   HashMap<String, String> properties,
                   HashMap<String, String> attr)
          throws Exception {
    this(connectString, properties, attr, DEFAULT_PROTOCOL_ID);
  }

  /**
   * Adds properties from the jdbcproperties value from attr to the properties.
   */
  static void setCustomProperties(Map<String, String> attr, Properties properties) throws IOException {
    // The value is parsed as Java properties text, e.g. "ssl=true\nloginTimeout=30" adds both keys
    // and overwrites any existing values with the same names.
    String serializedProperties = attr.get("jdbcproperties");
    Properties custom = new Properties();
    try (InputStream is = new ByteArrayInputStream(serializedProperties.getBytes(Charset.forName("UTF-8")))) {
      custom.load(is);
      properties.putAll(custom);
    }
  }

  /**
   * Adds the properties from the file named by custom-properties-file, which holds
   * the JDBC properties serialized in the standard java properties format.
   */
  static void setCustomProperties(Properties properties) throws IOException {
    // The key is removed before the file is read so the path never reaches the driver; a missing
    // or unreadable file throws IOException out of the constructor.
    Path filepath = Paths.get(properties.getProperty("custom-properties-file"));
    properties.remove("custom-properties-file");  // just cleans this up before it gets logged
    Properties custom = new Properties();
    try (InputStream is = Files.newInputStream(filepath)) {
      custom.load(is);
      properties.putAll(custom);
    }
  }
  private void loadDriver(String connectString) throws Exception {
    JDBCDriverManager.loadDriver(connectString);
  }

  @Override
  public boolean hasCapability(String key) {
    // Only a stored value that Boolean.valueOf accepts counts: "true" or "TRUE" pass, "yes", "1"
    // or a missing key give false.
    return m_capabilities.containsKey(key) && Boolean.valueOf(m_capabilities.get(key));
  }

  @Override
  public void setCapability(String key, String value) {
    // A later call for the same key overwrites the earlier value.
    m_capabilities.put(key, value);
  }

  @Override
  public boolean canCancelQueries() {
    return hasCapability("CAP_JDBC_QUERY_CANCEL");
  }

  @Override
  public boolean mustSetClientInfo() {
    return hasCapability("CAP_JDBC_SET_CLIENT_INFO");
  }

  @Override
  public boolean ignoreMetadataNullability() {
    return hasCapability("CAP_JDBC_METADATA_IGNORE_NULLABILITY");
  }

  /**
   * The network timeout is applied before the statement is made, and the statement becomes the one
   * cancelQuery acts on.
   */
  public Statement getStatement() throws SQLException {
    setNetworkTimeout();
    m_activeStatement = m_conn.createStatement();
    return m_activeStatement;
  }

  private void setNetworkTimeout() {
    // Both the capability and the millisecond system property are needed; only SQLException is
    // caught, so a non-numeric value throws NumberFormatException to the caller.
    String networkTimeout = System.getProperty("tableau.connect.networkTimeoutMs");
    if (hasCapability("CAP_JDBC_USE_NETWORK_TIMEOUT") && networkTimeout != null) {
      try {
        m_conn.setNetworkTimeout(Threading.EXECUTOR, Integer.parseInt(networkTimeout));
      } catch (SQLException se) {
        LOGGER.error("Failed to set network timeout on connection.", se);
      }
    }
  }

  private void setQueryTimeout(Statement stmt, Optional<Duration> queryTimeout) {
    if (hasCapability("CAP_JDBC_USE_QUERY_TIMEOUT") && queryTimeout.isPresent()) {
      try {
        // Fractions are dropped, e.g. 90.5 seconds sets 90; a zero duration sets 0, which JDBC
        // treats as no limit.
        long seconds = queryTimeout.get().getSeconds();
        LOGGER.debug("Setting query timeout to '{}' seconds", seconds);
        stmt.setQueryTimeout((int) seconds);
      } catch (SQLException se) {
        LOGGER.error("Failed to set query timeout on statement.", se);
      }
    }
  }

  public PreparedStatement getPreparedStatement(String query) throws SQLException {
    return prepareStatement(query);
  }

  /**
   * Errors are logged, not thrown, so this can run in finally blocks without hiding the exception
   * already in flight.
   */
  private void closeStatement(Statement statement) {
    try {
      if(statement != null) {
        statement.close();
      }
    } catch (Exception e){
      LOGGER.error("Error occurred closing statement.", e);
    }
  }


  /**
   * Passing the statement keeps it with the result wrapper, which is why the callers skip closing
   * it; the options come from the current capabilities.
   */
  private ProtobufJDBCResultSet getResultSet(Statement stmt) throws SQLException {
    /* Make sure you close the statement at some point after getting the result set so
     * so that the connection isn't in busy state */
    return new ProtobufJDBCResultSet(
            stmt.getResultSet(), ISerializedResultSet.Format.Binary, Optional.of(stmt),
            ProtobufJDBCResultSet.getDefaultBlockCapacity(),
            trimCharPadding(), trimStringPadding(),
            bindTimestampTZFromTypename(), convertWKBHexString(), ignoreMetadataNullability(),
            bindTimestampTZToDateTime(),
      bindSpatialAsBigQueryCustom(), false
    );
  }

  /**
   * Used for metadata result sets, which have no statement of their own to carry along.
   */
  private ProtobufJDBCResultSet getResultSet(ResultSet rs) throws SQLException {
    return new ProtobufJDBCResultSet(
            rs, ISerializedResultSet.Format.Binary, Optional.empty(),
            ProtobufJDBCResultSet.getDefaultBlockCapacity(),
            trimCharPadding(), trimStringPadding(),
            bindTimestampTZFromTypename(), convertWKBHexString(), ignoreMetadataNullability(),
            bindTimestampTZToDateTime(),
      bindSpatialAsBigQueryCustom(), false
    );
  }

/*
* Make sure you close the statement at some point after getting the result set so
* so that the connection isn't in busy state
*/
private ProtobufJDBCResultSet getResultSet(ResultSet rs, Statement stmt) throws SQLException {
  // Used by the plain query path, where the statement and its result set are handed over together.
  return new ProtobufJDBCResultSet(
          rs, ISerializedResultSet.Format.Binary, Optional.of(stmt),
          ProtobufJDBCResultSet.getDefaultBlockCapacity(),
          trimCharPadding(), trimStringPadding(),
          bindTimestampTZFromTypename(), convertWKBHexString(), ignoreMetadataNullability(),
          bindTimestampTZToDateTime(),
    bindSpatialAsBigQueryCustom(), false
  );
}

  /**
   * An Integer.MAX_VALUE block capacity lets the whole result fit in one block, used for catalog,
   * schema and table listings.
   */
  private ProtobufJDBCResultSet getResultSetForSingleFetch(ResultSet rs) throws SQLException {
    return new ProtobufJDBCResultSet(
            rs, ISerializedResultSet.Format.Binary, Optional.empty(),
            Integer.MAX_VALUE,
            trimCharPadding(), trimStringPadding(),
            bindTimestampTZFromTypename(), convertWKBHexString(), ignoreMetadataNullability(),
            bindTimestampTZToDateTime(),
      bindSpatialAsBigQueryCustom(), false
    );
  }

  private int getMaxStringLength() {
    // XL gives 384 * 4096 = 1,572,864, MEDIUM gives 128 * 4096 = 524,288, and the default is
    // 4 * 4096 = 16,384. XL is checked first, so it wins when both capabilities are set.
    if (hasCapability("CAP_JDBC_MAX_STRING_LENGTH_XL")) return 384 * 4096;
    if (hasCapability("CAP_JDBC_MAX_STRING_LENGTH_MEDIUM")) return 128 * 4096;
    return 4 * 4096;
  }

  private boolean trimCharPadding() {
    return hasCapability("CAP_JDBC_TRIM_CHAR_PADDING");
  }

  private boolean trimStringPadding() {
    return hasCapability("CAP_JDBC_TRIM_STRING_PADDING");
  }

  private boolean bindTimestampTZFromTypename() {
    return hasCapability("CAP_JDBC_BIND_TIMESTAMPTZ_FROM_POSTGRES_TYPENAME");
  }

  private boolean convertWKBHexString() {
    return hasCapability("CAP_JDBC_CONVERT_WKB_HEX_STRING");
  }

  private boolean bindSpatialAsBigQueryCustom() {
    return hasCapability("CAP_JDBC_BIND_SPATIAL_AS_BIGQUERY_CUSTOM");
  }

  private boolean useSingleRowFetch() {
    return hasCapability("CAP_JDBC_USE_SINGLE_ROW_FETCH");
  }

  private boolean forcePrepareQuery() {
    return hasCapability("CAP_JDBC_QUERY_FORCE_PREPARE");
  }

  private boolean disableAutoCommit() {
    return hasCapability("CAP_JDBC_QUERY_DISABLE_AUTO_COMMIT");
  }

  /**
   * Only the presence of the key matters; its value is never read here.
   */
  private boolean hasCustomFetchSize() {
    return m_attr.containsKey("fetch-size-custom");
  }

  private boolean useAdaptiveFetchSize() {
    // A custom fetch size always switches adaptive sizing off, even when the capability is set.
    return hasCapability("CAP_JDBC_USE_ADAPTIVE_FETCH_SIZE") && !hasCustomFetchSize();
  }

  private boolean inferMaxLengthForUnbounded() {
    return hasCapability("CAP_JDBC_ADAPTIVE_FETCH_INFER_MAX_LENGTH_FOR_UNBOUNDED");
  }

  private boolean bindTimestampTZToDateTime() {
    return hasCapability("CAP_JDBC_METADATA_BIND_TIMESTAMPTZ_TO_DATETIME");
  }

  /* Make sure you close the statement at some point after getting the result set so
   * so that the connection isn't in busy state */
  ProtobufResultSet executePreparedQuery(PreparedStatement stmt, Object[] parameters) throws Exception {
    // rs and stmt have the same lifetime
    ProtobufJDBCResultSet results = null;
    // Stays true unless the result set was handed over, so every other outcome closes the
    // statement in finally.
    boolean closeStatement = true;
    try {
      // Parameters bind 1-based in list order, e.g. [5L, "x"] gives setLong(1, 5) then
      // setString(2, "x"); a null element fails at the debug log call, so nulls cannot be bound.
      if (parameters != null) {
        int pos = 1;
        for (Object param : parameters) {
          LOGGER.debug("Adding param to prepared statement: " + param.getClass());
          // Matching is by exact boxed type: Long and Integer use different setters, and an
          // unlisted type such as Float throws before execution.
          if (param instanceof Long) {
            stmt.setLong(pos, (Long) param);
          } else if (param instanceof Double) {
            stmt.setDouble(pos, (Double) param);
          } else if (param instanceof String) {
            stmt.setString(pos, (String) param);
          } else if (param instanceof Boolean) {
            stmt.setBoolean(pos, (Boolean) param);
          } else if (param instanceof Integer) {
            stmt.setInt(pos, (Integer) param);
          } else if (param instanceof DataStream.Date) {
            // Dates and timestamps are bound with the UTC calendar, while times are bound without
            // one.
            stmt.setDate(pos, m_builder.decodeDate(((DataStream.Date) param).getValue()), m_utc);
          } else if (param instanceof DataStream.Time) {
            stmt.setTime(pos, m_builder.decodeTime(((DataStream.Time) param).getValue()));
          } else if (param instanceof DataStream.Timestamp) {
            stmt.setTimestamp(pos, m_builder.decodeTimestamp(((DataStream.Timestamp) param).getValue()), m_utc);
          } else {
            throw new Exception("Parameter type not supported for query " + param.getClass());
          }
          ++pos;
        }
      } else {
        LOGGER.info("No parameter for prepared statement.");
      }

      try {
        // true means a result set is available and is handed over; false means an update count, so
        // auto-commit is switched back on and an empty result returned.
        if (stmt.execute()) {
          results = getResultSet(stmt);
          closeStatement = false;
        } else {
          enableAutoCommit();
          results = new ProtobufJDBCResultSet();
        }
      } catch (SQLException e) {
        LOGGER.error("Exception executing prepared query. {}", e.getMessage());
        // endQuery rethrows the exception it is given, so this path throws instead of returning
        // null, after finally has closed the statement.
        endQuery(Optional.of(e));
      }
    } finally {
      if (closeStatement) {
        closeStatement(stmt);
      }
    }
    return results;
  }

  private ProtobufResultSet runPreparedQuery(String query, Object[] params, Optional<Duration> queryTimeout) throws Exception {
    PreparedStatement preparedStatement = getPreparedStatement(query);
    // Caps column data at the string limit chosen from capabilities, e.g. 16,384 characters when
    // no size capability is set.
    FetchSizeHelpers.updateMaxFieldSize(preparedStatement, getMaxStringLength());

    // With fetch-size-custom set, the fetch size is left as the driver or connection properties
    // made it.
    if (!hasCustomFetchSize()) {
      FetchSizeHelpers.updateFetchSize(
              preparedStatement, useSingleRowFetch(), useAdaptiveFetchSize(),
              inferMaxLengthForUnbounded(),
              FetchSizeHelpers.getMaxAdaptiveFetchSize(
                      hasCapability("CAP_JDBC_MAX_ADAPTIVE_FETCH_SIZE_SMALL"),
                      hasCapability("CAP_JDBC_MAX_ADAPTIVE_FETCH_SIZE_MEDIUM"),
                      hasCapability("CAP_JDBC_MAX_ADAPTIVE_FETCH_SIZE_LARGE")
              )
      );
    }
    // The timeout is set last, just before execution, on the already sized statement.
    setQueryTimeout(preparedStatement, queryTimeout);

    return executePreparedQuery(preparedStatement, params);
  }

  private ProtobufResultSet runQuery(Statement stmt, String query, Optional<Duration> queryTimeout) throws Exception {
    ProtobufJDBCResultSet results = null;
    boolean closeStatement = true;
    try {
      // The timeout must be set before execute; fetch sizing here goes on the ResultSet because it
      // exists only after execution.
      setQueryTimeout(stmt, queryTimeout);
      if (stmt.execute(query)) {
        ResultSet rs = stmt.getResultSet();
        if (!hasCustomFetchSize()) {
          FetchSizeHelpers.updateFetchSize(
                  rs, useSingleRowFetch(), useAdaptiveFetchSize(), inferMaxLengthForUnbounded(),
                  FetchSizeHelpers.getMaxAdaptiveFetchSize(
                          hasCapability("CAP_JDBC_MAX_ADAPTIVE_FETCH_SIZE_SMALL"),
                          hasCapability("CAP_JDBC_MAX_ADAPTIVE_FETCH_SIZE_MEDIUM"),
                          hasCapability("CAP_JDBC_MAX_ADAPTIVE_FETCH_SIZE_LARGE")
                  )
          );
        }
        results = getResultSet(rs, stmt);
        closeStatement = false;
      } else {
        // No result set: endQuery restores auto-commit when that capability is on, and can throw
        // if that fails.
        endQuery(Optional.empty());
        results = new ProtobufJDBCResultSet();
      }
    } catch (SQLException e) {
      LOGGER.error("Exception for query: {}", QueryHelpers.formatQueryForLogs(query, false), e);
      // As in the prepared path, endQuery rethrows, so the caller sees the SQLException after the
      // statement is closed.
      endQuery(Optional.of(e));
    } finally {
      if (closeStatement) {
        closeStatement(stmt);
      }
    }
    return results;
  }

  @Override
  public void endQuery(Optional<Exception> exception) throws Exception {
    // When queries run in a transaction, a failed query is rolled back (rollback errors are
    // ignored) and auto-commit is turned back on. The first error wins: if the query failed with A
    // and re-enabling failed with B, A is thrown; B is thrown only when there was no A.
    if (disableAutoCommit()) {
      if (exception.isPresent()) {
        try {
          rollBackTransaction();
        } catch (Exception e) {}
      }
      try {
        enableAutoCommit();
      } catch (Exception e) {
        if (!exception.isPresent()) {
          exception = Optional.of(e);
        }
      }
    }

    if (exception.isPresent()) {
      throw exception.get();
    }
  }

  @Override
  public ProtobufResultSet runQuery(String query, List<Object> parameters, Optional<Duration> queryTimeout) throws Exception{
    // Auto-commit must be off before the statement runs so the work is held in a transaction that
    // endQuery later ends.
    if (disableAutoCommit()) {
      m_conn.setAutoCommit(false);
    }
    // Non-empty parameters or the force-prepare capability select the prepared path; an empty list
    // without that capability runs a plain statement, and a null list under forced preparing binds
    // nothing.
    if ((parameters != null && parameters.size() > 0) || forcePrepareQuery()) {
      return runPreparedQuery(query, parameters != null ? parameters.toArray() : null, queryTimeout);
    } else {
      return runQuery(getStatement(), query, queryTimeout);
    }
  }

  public ProtobufResultSet runQuery(String query) throws Exception{
    // Same as the three-argument form with no parameters and no timeout.
    return runQuery(query, new ArrayList<>(), Optional.empty());
  }

  public void cancel(Statement stmt) throws SQLException {
    // Null is allowed, which covers a protocol that has not made a statement yet.
    if (stmt != null) {
      stmt.cancel();
    }
  }

  @Override
  public void cancelQuery() throws Exception{
    // Cancels the most recently created statement, which may already have finished.
    cancel(m_activeStatement);
  }

  PreparedStatement prepareStatement(String sql) throws SQLException {
    setNetworkTimeout();
    // Prepare time is logged in seconds, e.g. 250 ms logs 0.250000.
    long start = System.currentTimeMillis();
    PreparedStatement statement = m_conn.prepareStatement(sql);
    LOGGER.info(String.format("   [Time] JDBCProtocolImpl: Prepare statement took: %f sec.",
            (System.currentTimeMillis() - start) / 1000.0));
    // Recorded as active so cancelQuery can reach statements made for queries, inserts and
    // metadata.
    m_activeStatement = statement;
    return statement;
  }

  @Override
  public DataInserter makeDataInserter(String sql, long queryHash) throws Exception{
    // The SQL is logged through the quarantine helper together with its hash.
    LogHelpers.logQuarantine("Prepare insert statement:", sql, queryHash);
    PreparedStatement statement = null;

    try {
      statement = prepareStatement(sql);
      return new DataInserter(
              statement, hasCapability("CAP_JDBC_PARAMETER_METADATA_REQUIRES_EXECUTE"),
              hasCapability("CAP_JDBC_INSERT_COERCE_INT_TO_BOOL"),
              hasCapability("CAP_JDBC_METADATA_BIND_TIMESTAMPTZ_TO_DATETIME")
      );
    } catch (SQLException se) {
      // The statement is closed on SQLException; closeStatement accepts null when prepare itself
      // failed.
      closeStatement(statement);
      LOGGER.error("Exception in makeDataInserter for statement: {} ", sql, se);
      throw se;
    }
  }

  @Override
  public ProtobufResultSet enumerateCatalogs()
          throws SQLException {
    DatabaseMetaData md = m_conn.getMetaData();

    ResultSet rs = null;
    try {
      // A failure from getCatalogs gives an empty result, while a failure of getMetaData above
      // still throws.
      rs= md.getCatalogs();
    }
    catch(Exception ex)
    {
      LOGGER.error("Exception in getCatalogs: {}", ex.getMessage());
      return new ProtobufJDBCResultSet();
    }
    return getResultSetForSingleFetch(rs);
  }

  /**
   * Prefixes each underscore and each escape character, e.g. with backslash a_b\c becomes a\_b\\c;
   * null stays null and other pattern characters such as % are left as they are.
   */
  private String escapeUnderscores(String name, char escapeChar) {
    if (name == null)
      return null;

    StringBuilder sb = new StringBuilder(name.length() + 8);
    for (int i = 0; i < name.length(); ++i) {
      char c = name.charAt(i); // assume characters are not escaped yet
      if (c == '_' || c == escapeChar) {
        sb.append(escapeChar);
      }
      sb.append(c);
    }
    return sb.toString();
  }

  @Override
  public ProtobufResultSet enumerateSchemas(String catalog, String schema, boolean enableEscapeUnderscoreInNames)
          throws SQLException {
    DatabaseMetaData md = m_conn.getMetaData();

    if (enableEscapeUnderscoreInNames) {
      // Escaping stops an underscore from acting as a single-character wildcard in the schema
      // pattern.
      schema = escapeNames(schema);
    }

    ResultSet rs;
    try {
      // Errors from getSchemas give an empty result instead of an exception.
      rs = md.getSchemas(catalog, schema);
    } catch(Exception ex) {
      LOGGER.error("Exception in getSchemas: {}", ex.getMessage());
      return new ProtobufJDBCResultSet();
    }
    return getResultSetForSingleFetch(rs);
  }

  @Override
  public ProtobufResultSet enumerateTables(String catalog, String schema, String table, boolean bIncludeSystemTables,
          boolean enableEscapeUnderscoreInNames) throws SQLException {
    DatabaseMetaData md = m_conn.getMetaData();
    // Table types are read first; a null list means JDBC returns tables of every type.
    String[] types = getTableTypes(bIncludeSystemTables);

    if (enableEscapeUnderscoreInNames) {
      table = escapeNames(table);
      schema = escapeNames(schema);
    }

    // Unlike the catalog and schema listings, a failure here propagates to the caller.
    ResultSet rs = md.getTables(catalog, schema, table, types);
    return getResultSetForSingleFetch(rs);
  }

  public String[] getTableTypes(boolean bIncludeSystemTables) throws SQLException {
    DatabaseMetaData md = m_conn.getMetaData();
    ResultSet result = md.getTableTypes();
    if (result == null)
      return null;

    // Skips system (unless requested), temporary, sequence, index and type entries
    List<String> types = new ArrayList<>();
    try {
    while (result.next()) {
      String type = result.getString(1);
      // && binds tighter than ||, so the SYSTEM test applies only when system tables are not
      // requested, while types starting with TEMPORARY or containing SEQUENCE, INDEX or TYPE are
      // always dropped. E.g. "SYSTEM TABLE" is kept when the flag is true and "VIEW" is always
      // kept.
      if (!bIncludeSystemTables &&
              (type.equals("SYSTEM TABLE") || type.startsWith("SYSTEM"))
              || type.startsWith("TEMPORARY")
              || type.contains("SEQUENCE")
              || type.contains("INDEX")
              || type.contains("TYPE")) {
        continue;
      }
      types.add(type);
    }
    } finally {
      // The type result set is closed even when reading a row throws.
      result.close();
    }

    String[] typesArray = types.toArray(new String[0]);

    return typesArray;
  }
  public String escapeNames(String name){
    char escapeChar = '\\';
    try
    {
      DatabaseMetaData md = m_conn.getMetaData();
      // Only the first character of the driver's escape string is used; any failure, including a
      // null or empty string, leaves the backslash default.
      String escapeString = md.getSearchStringEscape();
      escapeChar=escapeString.charAt(0);
    }
    catch(Exception ex)
    {
      LOGGER.error("Exception in escapeNames", ex);
    }
    return escapeUnderscores(name, escapeChar);

  }

  private ProtobufMetadata.MetadataMessage readPreparedQueryMetadata(String query, long queryHash, Optional<Duration> queryTimeout) throws Exception {
    LogHelpers.logQuarantine("Read metadata from prepared sql statement:", query, queryHash);

    // try-with-resources closes the statement on every exit, after the metadata has already been
    // taken from it.
    try (PreparedStatement pstmt = prepareStatement(query)) {
      ResultSetMetaData mt = pstmt.getMetaData();
      // Metadata from the driver avoids running the query; when it gives none the query is
      // executed with the timeout and the metadata read from its result set.
      if (mt != null) {
        // We have to create a list of JDBCMetadataRecord for this case.
        final List<JDBCMetadataRecord> jdbcMetadata = JDBCMetadataRecord.makeJDBCMetadataRecords(mt, ignoreMetadataNullability());
        // Uses the same binding flags as the result sets so types in this metadata match the data
        // later returned.
        BindingContext context = BindingContext.builder()
          .setBindTimestampTZToDateTime(bindTimestampTZToDateTime())
          .setBindTimestampTZFromTypename(bindTimestampTZFromTypename())
          .setBindSpatialAsBigQueryCustom(bindSpatialAsBigQueryCustom())
          .build();
        return JDBCMetadataRecord.toProtobuf(jdbcMetadata, context);
      } else {
        // no metadata from the driver, so run the query to get the MetadataMessage
        setQueryTimeout(pstmt, queryTimeout);
        if (!pstmt.execute()) {
          LOGGER.warn("No metadata returned.");
          // A statement with no result set gives the empty default message instead of an error.
          return ProtobufMetadata.MetadataMessage.getDefaultInstance();
        }

        return getResultSet(pstmt).getProtobufMetadata();
      }
    } catch (Exception e) {
      LOGGER.error("Error reading metadata for prepared query: {}. {}",
        QueryHelpers.formatQueryForLogs(query, false), e.getMessage());
      throw e;
    }
  }

  private ProtobufMetadata.MetadataMessage readExecutedQueryMetadata(String query, long queryHash, Optional<Duration> queryTimeout) throws Exception {
    LogHelpers.logQuarantine("Read metadata from executed sql statement:", query, queryHash);

    // The full query runs, and the statement is closed when the block exits; it is not recorded as
    // active, so cancelQuery cannot reach it.
    try (Statement stmt = m_conn.createStatement()) {
      setQueryTimeout(stmt, queryTimeout);
      return getResultSet(stmt.executeQuery(query)).getProtobufMetadata();
    } catch (Exception e) {
      LOGGER.error("Error reading metadata for executed query: {}. {}",
        QueryHelpers.formatQueryForLogs(query, false), e.getMessage());
      throw e;
    }
  }

  public ByteBuffer readMetadataBlob(String catalog, String schema, String table, boolean enableEscapeUnderscoreInNames)
          throws Exception {
      ProtobufMetadata.MetadataMessage metadata = readMetadata(catalog, schema, table, enableEscapeUnderscoreInNames);
      // Wraps readMetadata and serializes the message into a ByteBuffer.
      return JDBCMetadataRecord.serializeMetadataByteBuffer(metadata);
  }

  @Override
  public ProtobufMetadata.MetadataMessage readMetadata(String catalog, String schema, String table, boolean enableEscapeUnderscoreInNames)
          throws Exception {
    ResultSet rs = null;
    try {
      DatabaseMetaData md = m_conn.getMetaData();
      // Escaping happens before the empty checks, so an empty schema is still turned into null
      // below.
      if (enableEscapeUnderscoreInNames) {
        schema = escapeNames(schema);
        table = escapeNames(table);
      }
      // An empty catalog or schema becomes null, which JDBC treats as not narrowing the search;
      // the column pattern % matches every column.
      if (catalog != null && catalog.isEmpty())
        catalog = null;
      if (schema != null && schema.isEmpty())
        schema = null;
      rs = md.getColumns(catalog, schema, table, "%");
      ArrayList<JDBCMetadataRecord> records = new ArrayList<JDBCMetadataRecord>();
      while (rs.next()) {
        // column indices of DatabaseMetaData.getColumns
        JDBCMetadataRecord r = new JDBCMetadataRecord();
        // getColumns indices: 4 column name (name and alias), 5 data type, 6 type name, 7 column
        // size (precision and character length), 9 decimal digits, 10 radix, 11 nullability, 17
        // ordinal.
        r.setRemoteName(resultSetGetString(rs, 4));
        r.setRemoteAlias(resultSetGetString(rs, 4));
        r.setRemoteType(resultSetGetInt(rs, 5));
        r.setRemoteTypeName(resultSetGetString(rs, 6));
        r.setPrecision(resultSetGetInt(rs, 7));
        r.setScale(resultSetGetInt(rs, 9));
        // Only columnNoNulls counts as non-nullable, so columnNullableUnknown is treated as
        // nullable.
        r.setNullable(resultSetGetInt(rs, 11) != DatabaseMetaData.columnNoNulls);
        r.setOrdinal(resultSetGetInt(rs, 17));
        r.setcharacterLength(resultSetGetInt(rs, 7));
        r.setNumPrecRadix(resultSetGetInt(rs, 10));

        // FIELD_CATEGORY is read by name; a driver without that column logs at info and the record
        // is kept without it.
        if (hasCapability("CAP_JDBC_METADATA_COLUMN_FIELD_CATEGORY")) {
          resultSetGetStringAndSetAttributeIfExists(rs, r, "FIELD_CATEGORY");
        }

        records.add(r);
      }

      BindingContext context = BindingContext.builder()
              .setBindTimestampTZToDateTime(bindTimestampTZToDateTime())
              .setBindTimestampTZFromTypename(bindTimestampTZFromTypename())
              .setBindSpatialAsBigQueryCustom(bindSpatialAsBigQueryCustom())
              .build();

      return JDBCMetadataRecord.toProtobuf(records, context);
    } catch (Exception e) {
      LOGGER.error("Error in readMetadata({}, {}, {}): {}", catalog, schema, table, e.getMessage());
      throw e;
    }
    finally {
      // Close errors are logged only, so they cannot replace an exception already thrown from the
      // try block.
      try {
        if (rs != null) {
          rs.close();
        }
      } catch (Exception e) {
        LOGGER.error("Error closing metadata result set.",e);
      }
    }
  }

  @Override
  public ProtobufMetadata.MetadataMessage readMetadata(String query, boolean usePreparedQuery, long queryhash, Optional<Duration> queryTimeout)
          throws Exception {
    // Chooses between prepare-only metadata and actually running the query.
    if (usePreparedQuery) {
      return readPreparedQueryMetadata(query, queryhash, queryTimeout);
    }

    return readExecutedQueryMetadata(query, queryhash, queryTimeout);
  }

  private int resultSetGetInt(ResultSet rs, int columnIndex){
    try
    {
      // Errors give 0, which is also what getInt returns for SQL NULL, so the two cases look the
      // same to callers.
      return rs.getInt(columnIndex);
    }
    catch(SQLException e)
    {
      LOGGER.error("Exception occurred resultSetGetInt {}: ", SchemaIndices.DatabaseMetadataGetColumns.toString(columnIndex), e);
      return 0;
    }
  }

  private String resultSetGetString(ResultSet rs, int columnIndex){
    try
    {
      // Errors give null, the same value as a SQL NULL column.
      return rs.getString(columnIndex);
    }
    catch(SQLException e)
    {
      LOGGER.error("Exception occurred resultSetGetString {}: ", SchemaIndices.DatabaseMetadataGetColumns.toString(columnIndex), e);
      return null;
    }
  }

  private void resultSetGetStringAndSetAttributeIfExists(ResultSet rs, JDBCMetadataRecord r, String columnName){
    try
    {
      // A null value skips the attribute, so only non-null categories are recorded.
      String value = rs.getString(columnName);
      if(value != null){
        r.setAttribute(columnName, value);
      }
    }
    catch(SQLException e)
    {
      LOGGER.info("Exception occurred resultSetGetStringAndSetAttributeIfExists {}: ", columnName, e);
    }
  }

  @Override
  public ProtobufResultSet readForeignKeys(String catalog, String schema, String table) throws SQLException {
    try {
      DatabaseMetaData md = m_conn.getMetaData();
      // Imported keys are wrapped with the default block capacity; any SQLException gives an empty
      // result.
      ResultSet rs = md.getImportedKeys(catalog, schema, table);
      return getResultSet(rs);
    } catch (SQLException e) {
      LOGGER.error("Error in readForeignKeys({}, {}, {}): {}", catalog, schema, table, e.getMessage());
      return new ProtobufJDBCResultSet();
    }
  }

  @Override
  public ProtobufResultSet readPrimaryKeys(String catalog, String schema, String table) throws SQLException {
    try {
      DatabaseMetaData md = m_conn.getMetaData();
      // Same handling as foreign keys: errors give an empty result, not an exception.
      ResultSet rs = md.getPrimaryKeys(catalog, schema, table);
      return getResultSet(rs);
    } catch (SQLException e) {
      LOGGER.error("Error in readPrimaryKeys({}, {}, {}): {}", catalog, schema, table, e.getMessage());
      return new ProtobufJDBCResultSet();
    }
  }

  @Override
  public String getDriverVersionString() throws SQLException{
    DatabaseMetaData md= m_conn.getMetaData();
    return md.getDriverVersion();
  }

  @Override
  public String getServerVersionString() throws SQLException{
    DatabaseMetaData md= m_conn.getMetaData();
    return md.getDatabaseProductVersion();
  }

  public String getDriverJDBCVersionString() throws SQLException{
    DatabaseMetaData md= m_conn.getMetaData();
    int majorVersion=md.getJDBCMajorVersion();
    int minorVersion=md.getJDBCMinorVersion();
    // Joins the two parts with a dot, e.g. major 4 and minor 2 give "4.2".
    return majorVersion+"."+minorVersion;
  }

  @Override
  public String getDriverName() throws SQLException{
    DatabaseMetaData md= m_conn.getMetaData();
    return md.getDriverName();
  }

  private JDBCDialectProperties.SQL92_LEVEL getSQL92Level()
  {
    try
    {
      DatabaseMetaData md= m_conn.getMetaData();
      // Checked from the highest level down, so a driver supporting only entry level returns
      // SQL92_ENTRY; no support or an error gives SQL_MINIMUM.
      if(md.supportsANSI92FullSQL())
        return JDBCDialectProperties.SQL92_LEVEL.SQL92_FULL;
      if(md.supportsANSI92IntermediateSQL())
        return JDBCDialectProperties.SQL92_LEVEL.SQL92_INTERMEDIATE;
      if(md.supportsANSI92EntryLevelSQL())
        return JDBCDialectProperties.SQL92_LEVEL.SQL92_ENTRY;
    }
    catch (SQLException e){
      LOGGER.error("Error in getSQL92Level", e);
    }
    return JDBCDialectProperties.SQL92_LEVEL.SQL_MINIMUM;
  }
  private String getIdentifierQuoteString()
  {
    try
    {
      DatabaseMetaData md= m_conn.getMetaData();
      // JDBC returns a space when quoting is not supported; an error here gives the empty string.
      return md.getIdentifierQuoteString();
    }
    catch(SQLException e)
    {
      LOGGER.error("Error in getIdentifierQuoteString", e);
    }

    return "";
  }
  private String getNumericFunctions()
  {
    try
    {
      DatabaseMetaData md= m_conn.getMetaData();
      // Lowercased so later lookups do not depend on the driver's case; any failure, including a
      // null list, gives the empty string.
      return md.getNumericFunctions().toLowerCase();
    }
    catch(Exception e)
    {
      LOGGER.error("Error in getNumericFunctions", e);

    }
    return "";
  }
  private String getStringFunctions()
  {
    try{
      DatabaseMetaData md= m_conn.getMetaData();
      return md.getStringFunctions().toLowerCase();
    }
    catch(Exception e)
    {
      LOGGER.error("Error in getStringFunctions", e);
    }
    return "";


  }
  private String getTimeDateFunctions()
  {
    try{
      DatabaseMetaData md= m_conn.getMetaData();
      return md.getTimeDateFunctions().toLowerCase();
    }
    catch(Exception e)
    {
      LOGGER.error("Error in getTimeDateFunctions", e);
    }
    return "";


  }
  private String getSystemFunctions()
  {
    try{
      DatabaseMetaData md= m_conn.getMetaData();
      return md.getSystemFunctions().toLowerCase();
    }
    catch(Exception e)
    {
      LOGGER.error("Error in getSystemFunctions", e);
    }
    return "";


  }

  private String getSchemaTerm(){
    try {
      DatabaseMetaData md= m_conn.getMetaData();
      // Lowercased like the function lists; any failure gives the empty string.
      return md.getSchemaTerm().toLowerCase();
    }
    catch(Exception e){
      LOGGER.error("Error in getSchemaTerm", e);
    }
    return "";
  }

  private String getCatalogTerm(){
    try {
      DatabaseMetaData md= m_conn.getMetaData();
      return md.getCatalogTerm().toLowerCase();
    }
    catch(Exception e){
      LOGGER.error("Error in getCatalogTerm", e);
    }
    return "";
  }

  private Boolean supportsOuterJoins()
  {
    try {
      DatabaseMetaData md= m_conn.getMetaData();
      // An error reports false, the same as a driver without outer join support.
      return md.supportsOuterJoins();
    }
    catch(SQLException e)
    {
      LOGGER.error("Error in supportsOuterJoins", e);
    }
    return false;

  }

  private String getCatalogSeparator()
  {
    try {
      DatabaseMetaData md= m_conn.getMetaData();
      String sep = md.getCatalogSeparator();
      // A null separator or an error falls back to a dot.
      if (sep != null)
        return sep;
    }
    catch (SQLException e)
    {
      LOGGER.error("Error in getCatalogSeparator", e);
    }

    return ".";
  }

  private Boolean supportsMixedCaseIdentifiers()
  {
    try {
      DatabaseMetaData md= m_conn.getMetaData();
      return md.supportsMixedCaseIdentifiers();
    }
    catch(SQLException e)
    {
      LOGGER.error("Error in supportsMixedCaseIdentifiers", e);
    }
    return false;
  }

  private Boolean supportsMixedCaseQuotedIdentifiers()
  {
    try {
      DatabaseMetaData md= m_conn.getMetaData();
      return md.supportsMixedCaseQuotedIdentifiers();
    }
    catch(SQLException e)
    {
      LOGGER.error("Error in supportsMixedCaseQuotedIdentifiers", e);
    }
    return false;
  }
  public JDBCDialectProperties getDialectPropertiesImpl()
          throws Exception{
    try
    {
      // Each helper catches its own errors and returns a default, so one failing metadata call
      // does not stop the rest from being filled.
      JDBCDialectProperties dp = new JDBCDialectProperties();
      dp.setSQL92Level(getSQL92Level());
      dp.setIdentifierQuoteString(getIdentifierQuoteString());
      dp.setNumericFunctions(getNumericFunctions());
      dp.setStringFunctions(getStringFunctions());
      dp.setTimedateFunctions(getTimeDateFunctions());
      dp.setSystemFunctions(getSystemFunctions());
      dp.setSchemaTerm(getSchemaTerm());
      dp.setCatalogTerm(getCatalogTerm());
      dp.setSupportOuterJoins(supportsOuterJoins());
      dp.setCatalogSeparator(getCatalogSeparator());
      dp.setSupportsMixedCaseIdentifiers(supportsMixedCaseIdentifiers());
      dp.setSupportsMixedCaseQuotedIdentifiers(supportsMixedCaseQuotedIdentifiers());
      return dp;
    }
    catch(Exception ex){
      LOGGER.error("Error in getDialectPropertiesImpl" , ex);
      throw ex;
    }

  }
  @Override
  public String getDialectProperties() throws Exception{
    // Serialized with the properties object's toString.
    return getDialectPropertiesImpl().toString();
  }
  /**
   * The call is synchronized, and m_conn is set to null after closing, so a second call skips the
   * close. Temp store cleanup still runs if m_conn.close throws.
   */
  @Override
  public synchronized void close() throws Exception {
    try {
      LOGGER.info("Closing connection {}.", getProtocolId());
      if  (m_conn != null) {
        try {
          // finally makes sure the temp store is removed even if closing the connection throws.
          m_conn.close();
        } finally {
          closeSslTempStore();
        }
      }
      m_conn = null;
      // GC and memory metrics are logged only when running as the protocol server.
      if (AppConfig.isProtocolServer()) {
        LogHelpers.logGCMetrics();
        LogHelpers.logMemoryMetrics();
      }

      // Also covers the case where the connection was already null; after the earlier call the
      // store is null, so this does nothing.
      closeSslTempStore();
    } catch (Exception e) {
      LOGGER.error("Error occurred while closing the connection.", e);
      throw e;
    }
  }

  private void closeSslTempStore() throws Exception {
    // If close throws, the field is not cleared, so a later call will try again.
    if (m_sslTempStore != null)
      m_sslTempStore.close();
    m_sslTempStore = null;
  }

  @Override
  public boolean isConnected(int timeout) throws SQLException {
    // The timeout is in seconds per JDBC; the connection must not be null, so this cannot be
    // called after close.
    return m_conn.isValid(timeout);
  }

  @Override
  public void setClientInfo(Map<String,String> infos) throws SQLException{
    // The map is copied into a Properties object because setClientInfo accepts only that type.
    Properties p=new Properties();
    p.putAll(infos);
    m_conn.setClientInfo(p);
  }

  @Override
  public Properties getClientInfo() throws SQLException {
    return m_conn.getClientInfo();
  }

  public void enableAutoCommit() throws Exception {
    try {
      // Under JDBC, switching auto-commit on during a transaction commits it, which is how a
      // successful query's work is committed in endQuery.
      m_conn.setAutoCommit(true);
    } catch (SQLException e) {
      LOGGER.warn("Trying to change the auto-commit mode, but failed.", e);
      throw (e);
    }
  }

  private void rollBackTransaction() throws Exception {
    // Rollback is skipped when auto-commit is on, since there is no open transaction to undo then.
    if (m_conn.getAutoCommit()) {
      return;
    }
    try {
      m_conn.rollback();
    } catch (SQLException e) {
      LOGGER.error("Error in rolling back the current transaction.", e);
      throw (e);
    }
  }

  @Deprecated
  public ProtobufResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
          throws SQLException{
    try {
      // Index info is wrapped with the default block capacity; any SQLException gives an empty
      // result.
      ResultSet rs = m_conn.getMetaData().getIndexInfo(catalog, schema, table, unique, approximate);
      return getResultSet(rs);
    } catch (SQLException e) {
      LOGGER.error("Error in getIndexInfo({}, {}, {}): {}", catalog, schema, table, e.getMessage());
      return new ProtobufJDBCResultSet();
    }
  }
}
