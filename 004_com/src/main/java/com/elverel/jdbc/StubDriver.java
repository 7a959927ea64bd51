/*
 * A fake JDBC driver built from dynamic proxies: once registered with DriverManager it answers
 * URLs starting with jdbc:stub with connections, statements, result sets and metadata whose
 * behaviour is chosen by flags in the connection Properties and by the SQL text executed. Each
 * proxy dispatches on the invoked method name alone and returns null for anything it does not
 * handle. All statements and result sets share the static s_sql, so the last execute decides what
 * any result set returns, and execute must run before next or getLong read it. Each connection
 * owns a one-permit semaphore that its statements and result sets use to block forever on request,
 * which isValid then waits on.
 */
package com.elverel.jdbc;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;
import java.util.concurrent.Semaphore;

import org.apache.commons.lang3.mutable.MutableInt;
import org.apache.commons.lang3.mutable.MutableObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StubDriver {
  static final Logger LOGGER = LoggerFactory.getLogger(StubDriver.class);
  /**
   * Read and written only inside the synchronized register, and set only after registration
   * succeeds, so a failed attempt is retried on the next call.
   */
  static boolean s_registered = false;
  /**
   * Written by setClientInfo on any stub connection and read back by getString for "select
   * querytagging", so the last connection to set it wins.
   */
  static String s_clientInfo = "";
  /**
   * Holds the SQL of the most recent execute on any statement; result sets read it on every call
   * rather than at creation, so a later execute elsewhere changes an open result set.
   */
  static MutableObject<String> s_sql = new MutableObject<String>();

  public synchronized static void register() {
    try {
      if (s_registered) {
        return;
      }
      // A registerDriver failure is logged below and leaves s_registered false.
      DriverManager.registerDriver(newStubDriver());
      LOGGER.info("Registered StubDriver.");
      s_registered = true;
    } catch (SQLException e) {
      LOGGER.error("Failed to register stub driver.", e);
    }
  }

  static boolean acceptsUrl(Object[] args) {
    String url = (String) args[0];
    // A plain prefix test, so both "jdbc:stub:x" and "jdbc:stubby" match.
    return url.startsWith("jdbc:stub");
  }

  static Driver newStubDriver() {
    return (Driver) Proxy.newProxyInstance(StubDriver.class.getClassLoader(),
        new Class[] { Driver.class }, (proxy, method, args) -> {
          // connect with a non-stub URL falls through to the final null, which DriverManager reads
          // as this driver declining the URL.
          if (method.getName().equals("connect") && acceptsUrl(args)) {
            return newStubConnection((String) args[0], (Properties) args[1]);
          }
          if (method.getName().equals("acceptsURL")) {
            return acceptsUrl(args);
          }
          if (method.getName().equals("toString")) {
            return "stubby";
          }
          if (method.getName().equals("getMajorVersion")) {
            return 3;
          }
          if (method.getName().equals("getMinorVersion")) {
            return 2;
          }
          return null;
        });
  }

  static boolean isFileEmpty(Path p) {
    // A missing file counts as empty, so a store path that does not exist fails the SSL checks.
    if (!Files.exists(p)) {
      return true;
    }

    try {
      if (Files.size(p) != 0) {
        return false;
      }
      return true;
    } catch (IOException e) {
      // If the size cannot be read the file counts as non-empty and passes the SSL checks.
      return false;
    }
  }

  /**
   * Checks run in a fixed order (badpassword, connect.blockForever, oneWaySSL, twoWaySSL,
   * emptySQLState) and the first match decides; Boolean.valueOf of an absent property is false,
   * and only "true" in any case turns a flag on.
   */
  static Connection newStubConnection(String url, Properties properties) throws SQLException {
    // One permit per connection, shared with every statement and result set made from it.
    Semaphore connectionSemaphore = new Semaphore(1);

    String badPassword = properties.getProperty("badpassword");
    if (Boolean.valueOf(badPassword)) {
      // SQLState 28000 is the standard class for invalid authorization.
      throw new SQLException("BadPassword", "28000", 0);
    }

    // If connect.blockForever, ask for two permits while only one exists, so the
    // connection attempt never returns.
    if (Boolean.valueOf(properties.getProperty("connect.blockForever"))) {
      connectionSemaphore.acquireUninterruptibly(2);
    }

    String oneWaySSL = properties.getProperty("oneWaySSL");
    String twoWaySSL = properties.getProperty("twoWaySSL");

    // Example: oneWaySSL=true with javax.net.ssl.trustStore naming a missing file makes
    // isFileEmpty return true, so this throws.
    if (Boolean.valueOf(oneWaySSL) && (!properties.containsKey("javax.net.ssl.trustStore")
        || isFileEmpty(Paths.get(properties.getProperty("javax.net.ssl.trustStore"))))) {
      throw new SQLException("Failed to create SSL trust store.", "121313", 0);
    }

    // twoWaySSL needs both stores present and non-empty; a missing key or empty file for either
    // one throws.
    if (Boolean.valueOf(twoWaySSL) && (!properties.containsKey("javax.net.ssl.trustStore")
        || !properties.containsKey("javax.net.ssl.keyStore")
        || isFileEmpty(Paths.get(properties.getProperty("javax.net.ssl.trustStore")))
        || isFileEmpty(Paths.get(properties.getProperty("javax.net.ssl.keyStore"))))) {
      throw new SQLException("Failed to create SSL trust/key store.", "121313", 0);
    }

    String emptySQLState = properties.getProperty("emptySQLState");
    if (Boolean.valueOf(emptySQLState)) {
      // Gives callers an error whose SQLState is an empty string rather than null.
      throw new SQLException("Deadline Exceeded", "", 0);
    }

    // The lambda keeps the Properties, so createStatement.runtimeException and connection.isValid
    // are read on each call, not at connect time.
    return (Connection) Proxy.newProxyInstance(StubDriver.class.getClassLoader(),
        new Class[] { Connection.class }, (proxy, method, args) -> {
          if (method.getName().equals("getMetaData")) {
            return newStubMetaData();
          }
          if (method.getName().equals("createStatement")) {
            if (Boolean.valueOf((properties.getProperty("createStatement.runtimeException")))) {
              throw new RuntimeException("MyRuntimeException");
            }
            return newStubStatement(properties, connectionSemaphore);
          }
          if (method.getName().equals("isValid")) {
            // A set connection.isValid answers at once, "false" giving false, without touching the
            // semaphore.
            String isValid = properties.getProperty("connection.isValid");
            if (isValid != null) {
              return Boolean.valueOf(isValid);
            }
            // Waits while a blocking statement on this connection holds the semaphore.
            connectionSemaphore.acquireUninterruptibly();
            connectionSemaphore.release();
            return true;
          }
          if (method.getName().equals("getAutoCommit")) {
            return true;
          }
          // setAutoCommit is void, so the proxy discards this return value.
          if (method.getName().equals("setAutoCommit")) {
            return true;
          }
          if (method.getName().equals("setClientInfo")) {
            // Takes args[0] as a Properties and keeps only its ClientInfo key, an empty string if
            // absent.
            s_clientInfo = ((Properties) args[0]).getProperty("ClientInfo", "");
          }
          return null;
        });
  }

  static Statement newStubStatement(Properties properties, Semaphore connectionSemaphore) {
    // Fetch size per statement, handed to each result set it creates so setFetchSize on either one
    // updates the same holder.
    MutableObject<Long> fetchSize = new MutableObject<Long>();
    return (Statement) Proxy.newProxyInstance(StubDriver.class.getClassLoader(),
        new Class[] { Statement.class }, (proxy, method, args) -> {
          if (method.getName().equals("execute")) {
            // Recorded before the failure flags are tested, so even a failing execute replaces the
            // shared SQL.
            s_sql.setValue((String) args[0]);

            if (Boolean.valueOf(properties.getProperty("execute.disconnect"))) {
              // SQLState 01002 is the standard disconnect warning class.
              throw new SQLException("Disconnect", "01002", 0);
            }

            if (Boolean.valueOf(properties.getProperty("execute.runtimeException"))) {
              throw new RuntimeException("MyRuntimeException");
            }

            if (Boolean.valueOf(properties.getProperty("execute.querySyntaxException"))) {
              throw new SQLException("QuerySyntaxException", "42000", 0);
            }

            // The second acquire never succeeds, so the query blocks forever.
            if (s_sql.getValue().equals("execute.blockForever")) {
              // The first acquire takes the connection's only permit, so while this waits, isValid
              // on the same connection waits too.
              connectionSemaphore.acquireUninterruptibly();
              connectionSemaphore.acquireUninterruptibly();
            }
            return true;
          }
          if (method.getName().equals("getResultSet")) {
            // Every call builds a new result set with its own row counter but the same shared SQL
            // and fetch size.
            return newStubResultSet(properties, connectionSemaphore, s_sql, fetchSize);
          }
          if (method.getName().equals("setFetchSize")) {
            // The int argument is widened to long for getLong.
            fetchSize.setValue(((Integer) args[0]).longValue());
          }
          return null;
        });
  }

  static DatabaseMetaData newStubMetaData() {
    return (DatabaseMetaData) Proxy.newProxyInstance(StubDriver.class.getClassLoader(),
        new Class[] { DatabaseMetaData.class }, (proxy, method, args) -> {
          if (method.getName().equals("getDriverName")) {
            return "stubby";
          }
          if (method.getName().equals("getJDBCMajorVersion")) {
            return 4;
          }
          if (method.getName().equals("getJDBCMinorVersion")) {
            return 2;
          }
          if (method.getName().equals("getDatabaseProductVersion")) {
            return "0.1";
          }
          if (method.getName().equals("getDriverVersion")) {
            return "1.1";
          }
          return null;
        });
  }

  static ResultSet newStubResultSet(Properties properties, Semaphore connectionSemaphore,
      MutableObject<String> sql, MutableObject<Long> fetchSize) {
    // Starts at 0, so getAndIncrement returns 0 (below 1) before 1: next() gives
    // true once, then false.
    MutableInt rowIndex = new MutableInt(0);
    return (ResultSet) Proxy.newProxyInstance(StubDriver.class.getClassLoader(),
        new Class[] { ResultSet.class }, (proxy, method, args) -> {
          if (method.getName().equals("next")) {
            // The known queries return a single row; fetch.blockForever blocks on the
            // second acquire.
            if (sql.getValue().equals("fetch.blockForever")) {
              connectionSemaphore.acquireUninterruptibly();
              connectionSemaphore.acquireUninterruptibly();
            } else {
              // Because of the short-circuit &&, the counter moves only when the SQL matches; any
              // other SQL returns false at once, giving an empty result.
              if (sql.getValue().equals("select 1") && rowIndex.getAndIncrement() < 1) {
                return true;
              } else if (sql.getValue().equals("select fetchSize")
                  && rowIndex.getAndIncrement() < 1) {
                return true;
              } else if (sql.getValue().equals("select querytagging")
                  && rowIndex.getAndIncrement() < 1) {
                return true;
              }
              return false;
            }
          }
          if (method.getName().equals("getLong")) {
            // Any query other than "select fetchSize" reads 1.
            if (!sql.getValue().equals("select fetchSize")) {
              return 1L;
            }
            // The statement's setFetchSize value wins over fetch-size-custom, for example
            // setFetchSize(500) gives 500L; with neither set, control falls to the end and null is
            // returned.
            if (fetchSize.getValue() != null) {
              return fetchSize.getValue();
            }
            if (properties.containsKey("fetch-size-custom")) {
              return Long.valueOf(properties.getProperty("fetch-size-custom"));
            }
          }
          if (method.getName().equals("getInt")) {
            // Mirrors getLong; fetch-size-custom is parsed with Integer.valueOf, so non-numeric
            // text throws NumberFormatException.
            if (!sql.getValue().equals("select fetchSize")) {
              return 1;
            }
            if (fetchSize.getValue() != null) {
              return fetchSize.getValue().intValue();
            }
            if (properties.containsKey("fetch-size-custom")) {
              return Integer.valueOf(properties.getProperty("fetch-size-custom"));
            }
          }
          if (method.getName().equals("getString")) {
            // Returns the static client info only for "select querytagging"; other SQL returns
            // null at the end.
            if (sql.getValue().equals("select querytagging")) {
              return s_clientInfo;
            }
          } else if (method.getName().equals("getMetaData")) {
            // A fresh metadata proxy on each call.
            return newStubResultSetMetadata();
          }
          if (method.getName().equals("wasNull")) {
            return false;
          }

          if (method.getName().equals("setFetchSize")) {
            // Writes the holder shared with the statement, so a later getLong or getInt for
            // "select fetchSize" on this result set reports it.
            fetchSize.setValue(((Integer) args[0]).longValue());
          }
          return null;
        });
  }

  static ResultSetMetaData newStubResultSetMetadata() {
    return (ResultSetMetaData) Proxy.newProxyInstance(StubDriver.class.getClassLoader(),
        new Class[] { ResultSetMetaData.class }, (proxy, method, args) -> {
          // A single column for every query.
          if (method.getName().equals("getColumnCount")) {
            return 1;
          }
          if (method.getName().equals("getColumnType")) {
            // Reads the shared SQL at call time: VARCHAR for "select querytagging", INTEGER
            // otherwise, while the name methods below still report "INT".
            if (s_sql.getValue().equals("select querytagging")) {
              return Types.VARCHAR;
            }
            return Types.INTEGER;
          }
          if (method.getName().equals("getColumnTypeName")) {
            return "INT";
          }
          if (method.getName().equals("getColumnLabel")) {
            return "INT";
          }
          if (method.getName().equals("getColumnName")) {
            return "INT";
          }
          if (method.getName().equals("getScale")) {
            return 0;
          }
          if (method.getName().equals("getPrecision")) {
            return 18;
          }
          if (method.getName().equals("isNullable")) {
            // 1 matches ResultSetMetaData.columnNullable.
            return 1;
          }
          if (method.getName().equals("getColumnDisplaySize")) {
            return 0;
          }
          return null;
        });
  }
}
