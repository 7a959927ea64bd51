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
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.arrow.memory.OutOfMemoryException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GrpcServiceHelper
{
    static final Logger LOGGER = LoggerFactory.getLogger(GrpcServiceHelper.class);

    // The SQL state sent to the client.
    private static final Metadata.Key<String> S_KEY_SQL_STATE = Metadata.Key.of("sqlstate", Metadata.ASCII_STRING_MARSHALLER);
    // The vendor error code sent to the client.
    private static final Metadata.Key<String> S_KEY_VENDOR_CODE = Metadata.Key.of("vendorcode", Metadata.ASCII_STRING_MARSHALLER);
    // The OData response code sent to the client.
    private static final Metadata.Key<String> S_KEY_RESPONSE_CODE = Metadata.Key.of("responsecode", Metadata.ASCII_STRING_MARSHALLER);
    // The driver name.
    private static final Metadata.Key<String> S_KEY_DRIVER_NAME = Metadata.Key.of("drivername", Metadata.ASCII_STRING_MARSHALLER);
    // The driver version.
    private static final Metadata.Key<String> S_KEY_DRIVER_VERSION = Metadata.Key.of("driverversion", Metadata.ASCII_STRING_MARSHALLER);

    // Tableau metrics flush frequency in minutes.
    private static final String TABLEAU_METRICS_INTERVAL_MINUTES = "tableau.metrics.interval.minutes";

    /**
     * Configures the meter registry for JVM logging metrics.
     */
    public static MeterRegistry initLoggingMeterRegistry(Tags tags, boolean enableJVMMetrics)
    {
        LoggingRegistryConfig config = new LoggingRegistryConfig()
        {
            @Override
            public Duration step()
            {
                // Read on every call, so a change to the property takes effect at the next step. A
                // value that is not a number throws NumberFormatException.
                String interval = Optional.ofNullable(System.getProperty(TABLEAU_METRICS_INTERVAL_MINUTES)).orElse("5");

                return Duration.ofMinutes(Long.parseLong(interval));
            }

            @Override
            public String get(String key)
            {
                return LoggingRegistryConfig.DEFAULT.get(key);
            }
        };

        MeterRegistry meterRegistry = new LoggingMeterRegistry(config, Clock.SYSTEM);
        // Turns off pause detection for this registry.
        meterRegistry.config().pauseDetector(new NoPauseDetector());

        if (enableJVMMetrics)
        {
            filterJVMMetrics(meterRegistry, tags);
        }

        return meterRegistry;
    }

    /**
     * Configures JVM metrics with a filter.
     */
    public static void filterJVMMetrics(MeterRegistry meterRegistry, Tags tags)
    {
        // The deny filters are registered before the binders, so the matching meters are never
        // created.
        meterRegistry.config().meterFilter(MeterFilter.denyNameStartsWith("jvm.memory.max"));
        meterRegistry.config().meterFilter(MeterFilter.denyNameStartsWith("jvm.memory.committed"));
        meterRegistry.config().meterFilter(MeterFilter.denyNameStartsWith("jvm.buffer"));

        new JvmMemoryMetrics(tags).bindTo(meterRegistry);
        new JvmGcMetrics(tags).bindTo(meterRegistry);
    }

    public static Map<String, String> getLoggingContext(long protocolId)
    {
        // Blank values and "-" are left out, so log lines carry only the fields that are known. A
        // protocol id of 0 is omitted.
        Map<String, String> ctx = new HashMap<>();
        String user = ProtocolServerInterceptor.CONTEXT_USER.get();
        String userLuid = ProtocolServerInterceptor.CONTEXT_USER_LUID.get();
        String site = ProtocolServerInterceptor.CONTEXT_SITE.get();
        String session = ProtocolServerInterceptor.CONTEXT_SESSION.get();
        String request = ProtocolServerInterceptor.CONTEXT_REQUEST.get();
        String localRequest = ProtocolServerInterceptor.CONTEXT_LOCAL_REQUEST.get();

        if (!user.isEmpty() && !user.equals("-"))
            ctx.put("user", user);
        if (!site.isEmpty() && !site.equals("-"))
            ctx.put("site", site);
        if (!session.isEmpty() && !session.equals("-"))
            ctx.put("session", session);
        if (!request.isEmpty() && !request.equals("-"))
            ctx.put("request", request);
        if (protocolId != 0)
            ctx.put("protocol", Long.toString(protocolId));
        // Unlike the other fields, "-" is kept here. An empty value is still skipped.
        if (!localRequest.isEmpty())
            ctx.put("local-request", localRequest);
        if (!userLuid.isEmpty() && !userLuid.equals("-"))
            ctx.put("user-luid", userLuid);

        return ctx;
    }

    /**
     * Formats the error message for a Status.withDescription call.
     *
     * @return Empty string if msg is null.
     * @return The message (up to 1024 characters) base-64 encoded if msg is not null.
     */
    public static String formatExceptionMessageForResponse(String msg)
    {
        // Base64 encode the string to avoid gRPC header truncation or escaping errors
        if (msg == null) return "";
        String formatted = msg;
        // Truncation counts UTF-16 chars before encoding. For example, 1024 ASCII chars become
        // 1368 Base64 chars.
        if (msg.length() > 1024)
        {
            formatted = msg.substring(0, 1024);
        }
        return Base64.getEncoder().encodeToString(formatted.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Classify the SQLException.
     *
     * This is needed because some driver exceptions can be surfaced as UNKNOWN or INTERNAL depending on where
     * they happened and we want to indicate a certain category of issue to higher levels.
     *
     * @return If error is caused by query cancellation and the error is returned by the server with no vendor code,
     * SQL State "T1204" is returned.
     * For the rest of errors, return the SQL State set by vendor or custom driver.
     */
    private static String classifySQLException(SQLException e)
    {
        String sqlstate = e.getSQLState();

        // Example: A query whose result exceeds the maxResultBuffer of the driver. Note that the
        // errorCode will be 0.
        if (e.getClass().getName().endsWith("PSQLException")
            &&  "08S01".equals(sqlstate)
            && e.getErrorCode() == 0
            && (e.getMessage().contains("maxResultBuffer") || Arrays.asList(e.getStackTrace()).stream().anyMatch(ste -> ste.getMethodName().equals("increaseByteCounter"))))
        {
            sqlstate = "T0316";
        }

        // Example: A query is cancelled by user request on a PostgreSQL server. Note that the errorCode
        // will be 0.
        if (e.getClass().getName().endsWith("PSQLException")
                && "57014".equals(sqlstate)
                && e.getErrorCode() == 0
                && e.getMessage().contains("ERROR: canceling statement due to user request"))
        {
            sqlstate = "T1204"; // "Query canceled"
        }

        // Example: A query is cancelled on the Oracle server.
        if (e.getClass().getName().endsWith("SQLTimeoutException")
                && "72000".equals(sqlstate)
                && e.getErrorCode() == 1013
                && e.getMessage().contains("ORA-01013: user requested cancel of current operation"))
        {
            sqlstate = "T1204"; // "Query canceled"
        }

        return sqlstate;
    }

    /**
     * Build a gRPC error response with Meta data for a SQLException.
     * @param responseObserver gRPC response to build error for.
     * @param e The SQLException to base our error response on.
     */
    public static void handleSQLException(StreamObserver<?> responseObserver, SQLException e)
    {
        Metadata metadata = new Metadata();

        String sqlstate = classifySQLException(e);
        // A null state is sent as "0", because metadata values must not be null.
        metadata.put(S_KEY_SQL_STATE, sqlstate != null ? sqlstate : "0");
        metadata.put(S_KEY_VENDOR_CODE, Integer.toString(e.getErrorCode()));

        if (e instanceof SQLExceptionWithDriverInfo)
        {
            metadata.put(S_KEY_DRIVER_NAME, ((SQLExceptionWithDriverInfo) e).getDriverName());
            metadata.put(S_KEY_DRIVER_VERSION, ((SQLExceptionWithDriverInfo) e).getDriverVersionString());
        }

        String msg = formatExceptionMessageForResponse(e.getMessage());
        Status status = Status.UNKNOWN.withDescription(msg);
        responseObserver.onError(status.asException(metadata));
    }

    /**
     * Build a gRPC error response for an ODataException.
     * @param responseObserver gRPC response to build error for.
     * @param e The ODataException to base our error response on.
     */
    public static void handleODataException(StreamObserver<?> responseObserver, ODataException e)
    {
        Metadata metadata = new Metadata();

        String responseCode = e.getResponseCode();
        metadata.put(S_KEY_RESPONSE_CODE, responseCode != null ? responseCode : "0");

        String msg = formatExceptionMessageForResponse(e.getMessage());
        Status status = Status.UNKNOWN.withDescription(msg);
        responseObserver.onError(status.asException(metadata));
    }

    public static void handleOutOfMemoryException(StreamObserver<?> responseObserver, OutOfMemoryException e)
    {
        // Treat an Arrow out-of-memory exception as coming from the server
        Metadata metadata = new Metadata();
        metadata.put(S_KEY_SQL_STATE, "T0611"); // Out of memory error on server

        String msg = formatExceptionMessageForResponse(e.getMessage());
        // Kept apart from UNKNOWN so clients can tell resource exhaustion from other SQL failures.
        Status status = Status.RESOURCE_EXHAUSTED.withDescription(msg); // This gRPC status is for server out of mem
        responseObserver.onError(status.asException(metadata));
    }

    /**
     * Handle internal errors by translating to a GRPC INTERNAL error with the given message.
     * Used when a function does not expect an exception to be thrown.
     */
    public static <RespT> void handleInternalError(StreamObserver<RespT> responseObserver, String callName, Throwable t)
    {
        LOGGER.error("Failed in {}.", callName, t);
        String msg = formatExceptionMessageForResponse(t.getMessage());
        Status status = Status.INTERNAL.withDescription(msg);
        responseObserver.onError(status.asException());
    }
}
