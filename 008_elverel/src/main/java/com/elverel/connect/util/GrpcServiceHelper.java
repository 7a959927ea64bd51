package com.elverel.connect.util;

import com.elverel.connect.grpc.ProtocolServerInterceptor;
import com.elverel.jdbc.SQLExceptionWithDriverInfo;
import com.elverel.odata.ODataException;

import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.stub.StreamObserver;
import io.micrometer.core.instrument.Clock;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Tags;
import io.micrometer.core.instrument.binder.jvm.JvmGcMetrics;
import io.micrometer.core.instrument.binder.jvm.JvmMemoryMetrics;
import io.micrometer.core.instrument.config.MeterFilter;
import io.micrometer.core.instrument.distribution.pause.NoPauseDetector;
import io.micrometer.core.instrument.logging.LoggingMeterRegistry;
import io.micrometer.core.instrument.logging.LoggingRegistryConfig;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.arrow.memory.OutOfMemoryException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GrpcServiceHelper {
  static final Logger LOGGER = LoggerFactory.getLogger(GrpcServiceHelper.class);

  private static final Metadata.Key<String> S_KEY_SQL_STATE =
      Metadata.Key.of("sqlstate", Metadata.ASCII_STRING_MARSHALLER);
  private static final Metadata.Key<String> S_KEY_VENDOR_CODE =
      Metadata.Key.of("vendorcode", Metadata.ASCII_STRING_MARSHALLER);
  private static final Metadata.Key<String> S_KEY_RESPONSE_CODE =
      Metadata.Key.of("responsecode", Metadata.ASCII_STRING_MARSHALLER);
  private static final Metadata.Key<String> S_KEY_DRIVER_NAME =
      Metadata.Key.of("drivername", Metadata.ASCII_STRING_MARSHALLER);
  private static final Metadata.Key<String> S_KEY_DRIVER_VERSION =
      Metadata.Key.of("driverversion", Metadata.ASCII_STRING_MARSHALLER);

  private static final String TABLEAU_METRICS_INTERVAL_MINUTES =
      "tableau.metrics.interval.minutes";

  // Creates a logging meter registry with a configurable step interval (minutes, default 5).
  // JVM metrics are registered only if the flag is set to true.
  public static MeterRegistry initLoggingMeterRegistry(Tags tags, boolean enableJVMMetrics) {
    LoggingRegistryConfig config = new LoggingRegistryConfig() {
      @Override
      public Duration step() {
        String interval = Optional.ofNullable(
          System.getProperty(TABLEAU_METRICS_INTERVAL_MINUTES)).orElse("5");
        // A missing property yields 5 minutes; a non-numeric value throws NumberFormatException
        // each time the step is read, since the property is re-read on every call.
        return Duration.ofMinutes(Long.parseLong(interval));
      }

      @Override
      public String get(String k) {
        // Returning DEFAULT's value for every key leaves all other logging registry settings at
        // their defaults.
        return DEFAULT.get(k);
      }
    };
    MeterRegistry meterRegistry = new LoggingMeterRegistry(config, Clock.SYSTEM);
    meterRegistry.config().pauseDetector(new NoPauseDetector());

    if (enableJVMMetrics) {
      filterJVMMetrics(meterRegistry, tags);
    }
    return meterRegistry;
  }

  // Denies the max/committed memory and buffer JVM metrics, then binds the memory and GC metrics.
  public static void filterJVMMetrics(MeterRegistry meterRegistry, Tags tags) {
    // Filters must be configured before the binders below register meters, because a filter only
    // applies to meters created after it is added.
    meterRegistry.config().meterFilter(MeterFilter.denyNameStartsWith("jvm.memory.max"));
    meterRegistry.config().meterFilter(MeterFilter.denyNameStartsWith("jvm.memory.committed"));
    meterRegistry.config().meterFilter(MeterFilter.denyNameStartsWith("jvm.buffer"));
    new JvmMemoryMetrics(tags).bindTo(meterRegistry);
    new JvmGcMetrics(tags).bindTo(meterRegistry);
  }

  /**
   * Build logging context out of the provided information. Used to add additional information to
   * the service logs
   *
   * @param protocolId unique identifier identifying a connection from an MVDB instance
   * @return Map (String, String)
   */
  public static Map<String, String> getLoggingContext(long protocolId) {
    Map<String, String> ctx = new HashMap<>();
    String user = ProtocolServerInterceptor.CONTEXT_USER.get();
    String userLuid = ProtocolServerInterceptor.CONTEXT_USER_LUID.get();
    String site = ProtocolServerInterceptor.CONTEXT_SITE.get();
    String session = ProtocolServerInterceptor.CONTEXT_SESSION.get();
    String request = ProtocolServerInterceptor.CONTEXT_REQUEST.get();
    String localRequest = ProtocolServerInterceptor.CONTEXT_LOCAL_REQUEST.get();

    // Both an empty value and "-" mean the field is absent, so neither is put in the context.
    if (!user.isEmpty() && !user.equals("-")) {
      ctx.put("user", user);
    }

    if (!site.isEmpty() && !site.equals("-")) {
      ctx.put("site", site);
    }

    if (!session.isEmpty() && !session.equals("-")) {
      ctx.put("session", session);
    }

    if (!request.isEmpty() && !request.equals("-")) {
      ctx.put("request", request);
    }

    // A protocol id of 0 means no connection, so the key is left out.
    if (protocolId != 0) {
      ctx.put("protocol", Long.toString(protocolId));
    }

    // Unlike the other fields, only the empty value is skipped here; "-" is kept.
    if (!localRequest.isEmpty()) {
      ctx.put("local-request", localRequest);
    }

    if (!userLuid.isEmpty() && !userLuid.equals("-")) {
      ctx.put("user-luid", userLuid);
    }

    return ctx;
  }

  /**
   * Gets the exception message (truncated to 1024 characters) as a base64 encoded string so its
   * safe to send to MVDB
   *
   * @param msg  The message that will be encoded
   * @return base64 String
   */
  public static String formatExceptionMessageForResponse(String msg) {
    if (msg == null) return "";
    String formatted = msg;
    // The cut is made in UTF-16 chars, so a surrogate pair split at index 1024 is encoded as a
    // replacement character; the Base64 output of 1024 ASCII chars is 1368 characters long.
    if (msg.length() > 1024) {
      formatted = msg.substring(0, 1024);
    }

    return Base64.getEncoder().encodeToString(formatted.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Classifies a SQLException by stamping alternate SQLSTATEs so downstream callers can
   * differentiate client-abort cases from real server errors. Returns the (possibly overridden)
   * SQLSTATE string. Pure function — no side effects.
   */
  private static String classifySQLException(SQLException e) {
    String sqlstate = e.getSQLState();

    // A PSQLException with SQLSTATE 08S01 and vendor code 0 that comes from the driver's
    // maxResultBuffer check is overridden to the distinct SQLSTATE T0316.
    if (e.getClass().getName().endsWith("PSQLException")
        && "08S01".equals(sqlstate)
        && e.getErrorCode() == 0
        && (e.getMessage().contains("maxResultBuffer")
            || Arrays.asList(e.getStackTrace())
                .stream()
                .anyMatch(ste -> ste.getMethodName().equals("increaseByteCounter")))) {
      return "T0316";
    }

    // Postgres canceled the query 'canceling statement due to user request'. The canceling is
    // reported as PSQL Exception with SQLSTATE 57014 and vendor code 0 - Tag this query with T1204.
    if (e.getClass().getName().endsWith("PSQLException")
        && "57014".equals(sqlstate)
        && e.getErrorCode() == 0
        && e.getMessage().contains("ERROR: canceling statement due to user request")) {
      return "T1204";
    }

    // An Oracle user cancel (ORA-01013, SQLSTATE 72000) reported as a SQLTimeoutException is
    // recognized by the ORA- code in the exception message and tagged with T1204.
    if (e.getClass().getName().endsWith("SQLTimeoutException")
        && "72000".equals(sqlstate)
        && e.getErrorCode() == 1013
        && e.getMessage().contains("ORA-01013: user requested cancel of current operation")) {
      return "T1204";
    }

    return sqlstate;
  }

  /**
   * Send SQLException result to client as an error trailer
   *
   * @param responseObserver  Where to send the error
   * @param e        The SQLException which we will send
   */
  public static void handleSQLException(StreamObserver<?> responseObserver, SQLException e) {
    Metadata metadata = new Metadata();
    // A null SQLSTATE is sent as "0" because the trailer value cannot be null.
    String sqlstate = classifySQLException(e);
    metadata.put(S_KEY_SQL_STATE, sqlstate != null ? sqlstate : "0");
    metadata.put(S_KEY_VENDOR_CODE, Integer.toString(e.getErrorCode()));

    if (e instanceof SQLExceptionWithDriverInfo) {
      metadata.put(S_KEY_DRIVER_NAME, ((SQLExceptionWithDriverInfo) e).getDriverName());
      metadata.put(S_KEY_DRIVER_VERSION, ((SQLExceptionWithDriverInfo) e).getDriverVersionString());
    }

    String msg = formatExceptionMessageForResponse(e.getMessage());
    Status status = Status.UNKNOWN.withDescription(msg);
    responseObserver.onError(status.asException(metadata));
  }

  /**
   * Send ODataException result to client as an error trailer
   *
   * @param responseObserver  Where to send the error
   * @param e        The ODataException which we will send
   */  
  public static void handleODataException(StreamObserver<?> responseObserver, ODataException e) {
    Metadata metadata = new Metadata();

    String responseCode = e.getResponseCode();
    metadata.put(S_KEY_RESPONSE_CODE, responseCode != null ? responseCode : "0");

    String msg = formatExceptionMessageForResponse(e.getMessage());
    Status status = Status.UNKNOWN.withDescription(msg);
    responseObserver.onError(status.asException(metadata));
  }

  /**
   * Send OOM result to client as an error trailer
   * 
   * @param responseObserver  Where to send the error
   * @param e                 The OutOfMemoryException which we will send
   */
  public static void handleOutOfMemoryException(StreamObserver<?> responseObserver, OutOfMemoryException e) {
    Metadata metadata = new Metadata();
    // T0611 tags Arrow allocator exhaustion so the client can tell it apart from a SQL error, and
    // it is sent as RESOURCE_EXHAUSTED rather than UNKNOWN.
    metadata.put(S_KEY_SQL_STATE, "T0611");
    String msg = formatExceptionMessageForResponse(e.getMessage());
    Status s = Status.RESOURCE_EXHAUSTED.withDescription(msg);
    responseObserver.onError(s.asException(metadata));
  }

  /**
   * Emit an INTERNAL status with a human-readable description. Logs the original Throwable for
   * server-side triage and, when the top-level message is null or empty, walks the cause chain
   * to build the description instead.
   *
   * @param <RespT>           the type of the response from the {@link StreamObserver}.
   * @param responseObserver  Where to send the error
   * @param callName          Identifier for the call (e.g. "executeQuery") included in the server-side log
   * @param t                 The throwable which caused the failure
   */
  public static <RespT> void handleInternalError(StreamObserver<RespT> responseObserver,
        String callName, Throwable t) {
    LOGGER.error("Failed in {}.", callName, t);
    String topMsg = t == null ? null : t.getMessage();
    String description = (topMsg != null && !topMsg.isEmpty())
        ? topMsg
        : describeThrowableChain(t);
    String msg = formatExceptionMessageForResponse(description);
    Status status = Status.INTERNAL.withDescription(msg);
    // No metadata is attached, so INTERNAL errors carry no sqlstate for the client.
    responseObserver.onError(status.asException());
  }

  // Joins the messages (or class names) of the cause chain, stopping at cycles.
  static String describeThrowableChain(Throwable t) {
    if (t == null) return "";
    StringBuilder sb = new StringBuilder();
    // Identity-based membership stops the walk on a cause cycle even when a Throwable overrides
    // equals.
    Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    Throwable cur = t;
    boolean head = true;
    while (cur != null && seen.add(cur)) {
      if (sb.length() > 0) sb.append(" | caused by: ");
      String curMsg = cur.getMessage();
      boolean hasMsg = curMsg != null && !curMsg.isEmpty();
      // Only the head with a message appears without its class name; for example, "boom" caused by
      // an IOException "disk" gives "boom | caused by: IOException: disk".
      if (head && hasMsg) {
        sb.append(curMsg);
      } else {
        sb.append(cur.getClass().getSimpleName());
        if (hasMsg) sb.append(": ").append(curMsg);
      }
      head = false;
      cur = cur.getCause();
    }
    return sb.toString();
  }

}
