/*
 * Serves the gRPC protocol service by turning each incoming request into one call on the
 * ProtocolService backend and packing the backend's answer into the protobuf response. Every
 * handler sends its work through wrap as a lambda. wrap may first take a per-protocol lock, then
 * sets a logging context, times the call and turns any exception into a gRPC error. Afterwards it
 * releases the lock. Inside each lambda the handler sends exactly one onNext followed by
 * onCompleted, so a reply goes out only when the backend call returns normally. The constructor
 * builds the meter registry and hands it to the backend before any RPC can run.
 */
package com.elverel.connect.grpc;

import com.vallalor.connect.generated.ProtocolServiceGrpc;
import com.vallalor.connect.generated.ProtocolServiceProtos;
import com.elverel.connect.service.ConstructProtocolResult;
import com.elverel.connect.service.ProtocolDescription;
import com.elverel.connect.service.ProtocolService;
import com.elverel.connect.service.QueryResults;
import com.elverel.connect.util.GrpcServiceHelper;
import com.elverel.data.generated.ProtobufMetadata;
import com.elverel.odata.ODataException;

import io.grpc.Status;
import io.grpc.stub.StreamObserver;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Tags;
import io.micrometer.core.instrument.Timer;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.time.Duration;
import java.util.Map;
import java.util.Optional;

import org.apache.arrow.adapter.jdbc.consumer.exceptions.JdbcConsumerException;
import org.apache.arrow.memory.OutOfMemoryException;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.CloseableThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  The Grpc service for Java-based connections.
 */
public class GrpcProtocolService  extends ProtocolServiceGrpc.ProtocolServiceImplBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(GrpcProtocolService.class);
    /**
     * Compared by logRpc against the call name passed to wrap; the fetchResults handler passes the
     * same literal text, so both spellings select trace-level logging.
     */
    private static final String FETCH_RESULTS = "fetchResults";
    private static final String INSERT_DATA = "insertData";

    /**
     * Backend that does the real work of every RPC and also owns the per-protocol locks that wrap
     * takes and releases.
     */
    private final ProtocolService m_protocolService;
    /**
     * Assigned once in the constructor; wrap still checks it for null before recording a timer, so
     * a null registry only disables timing.
     */
    private MeterRegistry m_meterRegistry;
    /**
     * Caller's tags plus the service tag, shared by the registry, the backend's meters and every
     * per-call timer in wrap.
     */
    private Tags m_tags;

    /**
     * Like Runnable but allowed to throw checked exceptions, so wrap can catch SQLException,
     * ODataException and the others by type.
     */
    @FunctionalInterface
    public interface IAction {
        void doit() throws Exception;
    }

    /**
     * The order matters: the service tag is added first, so the registry and the backend's meters
     * carry it, and the backend can register only once the registry exists.
     */
    protected GrpcProtocolService(ProtocolService protocolService, Tags tags) {
        m_protocolService = protocolService;
        m_tags = tags.and("service", "JavaProtocolService");
        m_meterRegistry = GrpcServiceHelper.initLoggingMeterRegistry(m_tags, true);
        m_protocolService.registerMeters(m_meterRegistry, m_tags);
    }

    @Override
    public void constructProtocol(ProtocolServiceProtos.ConstructProtocolRequest request, StreamObserver<ProtocolServiceProtos.ConstructProtocolResponse> responseObserver) {

        // The id comes from the request attributes rather than a request field and is parsed
        // before wrap runs, so a parse failure is not handled by wrap; with no ":protocol-id"
        // attribute the lock and log context use protocol 0.
        String protocolId = StringUtils.defaultString(request.getAttrMap().get(":protocol-id"), "0");
        wrap(responseObserver, "constructProtocol", Long.parseLong(protocolId), true, () -> {

            // The response reports result.getProtocolId(), the id the backend returns, which is
            // not necessarily the attribute value used for locking above.
            ConstructProtocolResult result = m_protocolService.constructProtocol(request.getType(), request.getUrl(),
                    request.getPropertiesMap(), request.getAttrMap());

            // Copies the four version strings from the backend result unchanged into the nested
            // message.
            ProtocolServiceProtos.VersionDetails versionDetails = ProtocolServiceProtos.VersionDetails.newBuilder()
                    .setDbmsVersionString(result.getDBMSVersionString())
                    .setDriverInternalVersionString(result.getDriverInternalVersionString())
                    .setDriverJDBCVersionString(result.getJDBCVersionString())
                    .setDriverName(result.getDriverName())
                    .build();


            ProtocolServiceProtos.ConstructProtocolResponse response =
                    ProtocolServiceProtos.ConstructProtocolResponse.newBuilder()
                            .setProtocolId(result.getProtocolId())
                            .setVersionDetails(versionDetails)
                            .build();


            responseObserver.onNext(response);
            responseObserver.onCompleted();
        });
    }

    @Override
    public void setCapability(ProtocolServiceProtos.SetCapabilityRequest request, StreamObserver<ProtocolServiceProtos.EmptyMessage> responseObserver) {
        wrap(responseObserver, "setCapability", request.getProtocolId(), true, () -> {
            m_protocolService.setCapability(request.getProtocolId(), request.getKey(), request.getValue());
            responseObserver.onNext(ProtocolServiceProtos.EmptyMessage.getDefaultInstance());
            responseObserver.onCompleted();
        });
    }

    @Override
    public void closeProtocol(ProtocolServiceProtos.CloseProtocolRequest request, StreamObserver<ProtocolServiceProtos.EmptyMessage> responseObserver) {
        // Passing false means wrap skips takeProtocolLock, so this call never gets the UNAVAILABLE
        // reply that an exclusive call gets when the lock is refused, and it releases nothing
        // afterwards.
        wrap(responseObserver, "closeProtocol", request.getProtocolId(), false, () -> {
            m_protocolService.closeProtocol(request.getProtocolId());
            responseObserver.onNext(ProtocolServiceProtos.EmptyMessage.getDefaultInstance());
            responseObserver.onCompleted();
        });
    }

    @Override
    public void runQuery(ProtocolServiceProtos.QueryRequest request, StreamObserver<ProtocolServiceProtos.EmptyMessage> responseObserver) {
        wrap(responseObserver, "runQuery", request.getProtocolId(), true, () -> {
            // The timeout does not come from the request; it is read from the interceptor's
            // context value and becomes an empty Optional when that value is absent, empty or not
            // an integer.
            m_protocolService.runQuery(request.getProtocolId(), request.getQuery(), request.getParameters(),
                    request.getJobId(), request.getQueryTagList(), request.getCompressedQuery(),
                    request.getUncompressedQueryLength(), request.getQueryHash(), request.getUseArrowFormat(),
                    parseTimeout(ProtocolServerInterceptor.CONTEXT_QUERY_TIMEOUT_MS.get()));
            responseObserver.onNext(ProtocolServiceProtos.EmptyMessage.getDefaultInstance());
            responseObserver.onCompleted();
        });
    }

    @Override
    public void fetchResults(ProtocolServiceProtos.FetchRequest request, StreamObserver<ProtocolServiceProtos.TuplesMessage> responseObserver) {
        // The call name matches FETCH_RESULTS, so its start and end lines are logged at trace
        // rather than info.
        wrap(responseObserver, "fetchResults", request.getProtocolId(), true, () -> {
            ProtocolServiceProtos.TuplesMessage tuples = m_protocolService.fetchResults(request.getProtocolId(), request.getBlockNumber());
            responseObserver.onNext(tuples);
            responseObserver.onCompleted();
        });
    }

    @Override
    public void closeQuery(ProtocolServiceProtos.CloseQueryRequest request, StreamObserver<ProtocolServiceProtos.EmptyMessage> responseObserver) {
        wrap(responseObserver, "closeQuery", request.getProtocolId(), false, () -> {
            // The job id is always wrapped as present, so the backend always gets the request's
            // job id, even the field's default value.
            m_protocolService.closeQuery(request.getProtocolId(), Optional.of(request.getJobId()));
            responseObserver.onNext(ProtocolServiceProtos.EmptyMessage.getDefaultInstance());
            responseObserver.onCompleted();
        });
    }

    @Override
    public void readTableMetadata(ProtocolServiceProtos.ReadTableMetadataRequest request, StreamObserver<ProtobufMetadata.MetadataMessage> responseObserver) {

        // Runs under the exclusive lock and passes the escape-underscore flag straight through to
        // the backend.
        wrap(responseObserver, "readTableMetadata", request.getProtocolId(), true, () -> {
            ProtobufMetadata.MetadataMessage metadata = m_protocolService.readTableMetadata(
                    request.getProtocolId(), request.getCatalog(), request.getSchema(), request.getTable(), request.getEscapeUnderscore());
            responseObserver.onNext(metadata);
            responseObserver.onCompleted();
        });
    }

    @Override
    public void readQueryMetadata(ProtocolServiceProtos.ReadQueryMetadataRequest request, StreamObserver<ProtobufMetadata.MetadataMessage> responseObserver) {

        wrap(responseObserver, "readQueryMetadata", request.getProtocolId(), true, () -> {

            // Uses the same interceptor-supplied timeout as runQuery, parsed on each call.
            ProtobufMetadata.MetadataMessage metadata = m_protocolService.readQueryMetadata(request.getProtocolId(),
                    request.getQuery(), request.getUsePreparedQuery(), request.getCompressedQuery(),
                    request.getUncompressedQueryLength(), request.getQueryHash(),
                    parseTimeout(ProtocolServerInterceptor.CONTEXT_QUERY_TIMEOUT_MS.get()));
            responseObserver.onNext(metadata);
            responseObserver.onCompleted();
        });
    }


    @Override
    public void readKeys(ProtocolServiceProtos.ReadKeysRequest request, StreamObserver<ProtocolServiceProtos.TuplesMessage> responseObserver) {

        wrap(responseObserver, "readKeys", request.getProtocolId(), true, () -> {
            // The backend takes the whole request; its metadata and data parts are copied into a
            // single TuplesMessage.
            QueryResults results = m_protocolService.readKeys(request);
            ProtocolServiceProtos.TuplesMessage tuplesMessage = ProtocolServiceProtos.TuplesMessage.newBuilder()
                    .setMetadata(results.metadata).setData(results.data).build();

            responseObserver.onNext(tuplesMessage);
            responseObserver.onCompleted();
        });
    }

    @Override
    public void isConnected(ProtocolServiceProtos.ConnectionCheckRequest request, StreamObserver<ProtocolServiceProtos.ConnectionCheckResponse> responseObserver) {

        // Like closeProtocol, not exclusive, so the check still runs and answers while another
        // exclusive call holds the protocol lock.
        wrap(responseObserver, "isConnected", request.getProtocolId(), false, () -> {
            boolean connected = m_protocolService.checkConnectionState(request.getProtocolId());
            ProtocolServiceProtos.ConnectionCheckResponse response = ProtocolServiceProtos.ConnectionCheckResponse.newBuilder().setConnected(connected).build();
            responseObserver.onNext(response);
            responseObserver.onCompleted();
        });
    }

    @Override
    public void listProtocols(ProtocolServiceProtos.EmptyMessage request, StreamObserver<ProtocolServiceProtos.ListProtocolsResponse> responseObserver) {

        // No protocol is named in the request, so 0 serves as the id for the lock and the logging
        // context; the call still takes the exclusive lock on that id.
        wrap(responseObserver, "listProtocols", 0L, true, () -> {
            ProtocolServiceProtos.ListProtocolsResponse.Builder responseBuilder = ProtocolServiceProtos.ListProtocolsResponse.newBuilder();
            // Adds one protocol entry per description returned; an empty list still yields a valid
            // response with no entries.
            for (ProtocolDescription pds : m_protocolService.listProtocols()) {
                ProtocolServiceProtos.ProtocolDescription desc =
                        ProtocolServiceProtos.ProtocolDescription.newBuilder()
                                .setProtocolId(pds.protocolId)
                                .setUrl(pds.url)
                                .build();
                responseBuilder.addProtocols(desc);
            }

            responseObserver.onNext(responseBuilder.build());
            responseObserver.onCompleted();
        });
    }

    @Override
    public void startInsertData(ProtocolServiceProtos.StartInsertDataRequest request, StreamObserver<ProtocolServiceProtos.EmptyMessage> responseObserver) {
        wrap(responseObserver, "startInsertData", request.getProtocolId(), true, () -> {
            m_protocolService.startInsertData(request.getProtocolId(), request.getQuery(), request.getCompressedQuery(),
                    request.getUncompressedQueryLength(), request.getQueryHash());
            responseObserver.onNext(ProtocolServiceProtos.EmptyMessage.getDefaultInstance());
            responseObserver.onCompleted();
        });
    }

    @Override
    public void insertData(ProtocolServiceProtos.InsertDataRequest request, StreamObserver<ProtocolServiceProtos.InsertDataResponse> responseObserver) {
        // Uses the INSERT_DATA constant, so logRpc logs this call at trace level.
        wrap(responseObserver, INSERT_DATA, request.getProtocolId(), true, () -> {
            // The backend's boolean is passed back as the response's success field; a false result
            // still completes the call normally rather than raising an error.
            boolean success = m_protocolService.insertData(request.getProtocolId(), request.getBlockNumber(),
                    request.getColumnDataList(), request.getNumRows());
            ProtocolServiceProtos.InsertDataResponse response =
                    ProtocolServiceProtos.InsertDataResponse.newBuilder().setSuccess(success).build();
            responseObserver.onNext(response);
            responseObserver.onCompleted();
        });
    }

    @Override
    public void endInsertData(ProtocolServiceProtos.EndInsertDataRequest request, StreamObserver<ProtocolServiceProtos.EmptyMessage> responseObserver) {
        // Runs under the same exclusive lock as startInsertData and insertData, each call taking
        // and releasing it separately.
        wrap(responseObserver, "endInsertData", request.getProtocolId(), true, () -> {
            m_protocolService.endInsertData(request.getProtocolId());
            responseObserver.onNext(ProtocolServiceProtos.EmptyMessage.getDefaultInstance());
            responseObserver.onCompleted();
        });
    }

    @Override
    public void enumerateNames(ProtocolServiceProtos.EnumerateNamesRequest request, StreamObserver<ProtocolServiceProtos.TuplesMessage> responseObserver) {

        wrap(responseObserver, "enumerateNames", request.getProtocolId(), true, () -> {

            // Built the same way as readKeys: the whole request goes to the backend and the two
            // result parts fill one TuplesMessage.
            QueryResults results = m_protocolService.enumerateNames(request);
            ProtocolServiceProtos.TuplesMessage tuplesMessage = ProtocolServiceProtos.TuplesMessage.newBuilder()
                    .setMetadata(results.metadata).setData(results.data).build();
            responseObserver.onNext(tuplesMessage);
            responseObserver.onCompleted();
        });
    }

    @Override
    public void getDialectProperties(ProtocolServiceProtos.ProtocolRequest request, StreamObserver<ProtocolServiceProtos.GetDialectPropertiesResponse> responseObserver) {
        wrap(responseObserver, "getDialectProperties", request.getProtocolId(), true, () -> {
            // The backend returns the dialect properties as one string, which is set on the
            // response unchanged.
            String dialectProperties = m_protocolService.getDialectProperties(request.getProtocolId());
            ProtocolServiceProtos.GetDialectPropertiesResponse response =
                    ProtocolServiceProtos.GetDialectPropertiesResponse.newBuilder().setDialectProperties(dialectProperties).build();
            responseObserver.onNext(response);
            responseObserver.onCompleted();
        });
    }

    /**
     * Logs the start or end of an rpc.  For FetchResults and InsertData, logs at trace level.
     * For all other rpcs, logs at info level.
     *
     * @param rpcName The name of the Rpc being logged: fetchResults, setCapability, etc.
     * @param start If true, this is being called on entry to the Rpc implementation.  If false, it's on exit.
     */
    void logRpc(String rpcName, boolean start) {
        // Log the local-request value of the caller along with the rpc name
        String localRequest =
                StringUtils.defaultString(ProtocolServerInterceptor.CONTEXT_LOCAL_REQUEST.get(), "null");
        // Produces the prefix of the log line, for example "Start local request null /runQuery."
        // when the context has no local-request value.
        String startEnd = start ? "Start" : "End";

        // Only these two names are logged at trace; every other call name, including any
        // misspelling, goes to info.
        if (!rpcName.equals(FETCH_RESULTS) && !rpcName.equals(INSERT_DATA)) {
            LOGGER.info("{} local request {} /{}.", startEnd, localRequest, rpcName);
        } else {
            LOGGER.trace("{} local request {} /{}.", startEnd, localRequest, rpcName);
        }
    }

    /**
     * Accepts any object and uses its toString form; for example "1500" becomes a 1.5-second
     * Duration, while null or "" gives an empty Optional.
     */
    private Optional<Duration> parseTimeout(Object timeoutMS) {
        if (timeoutMS == null) {
            return Optional.empty();
        }
        String timeoutMSString = timeoutMS.toString();
        if (timeoutMSString.isEmpty()) {
            return Optional.empty();
        }
        try {
            // Integer.parseInt takes a leading minus sign, so "-5" yields a negative Duration;
            // text that is not a number, or is above Integer.MAX_VALUE, goes to the catch below.
            return Optional.of(Duration.ofMillis(Integer.parseInt(timeoutMSString)));
        } catch (NumberFormatException nfe) {
            // A bad value is logged and treated as no timeout instead of failing the RPC.
            LOGGER.warn("Failed to parse timeout.", nfe);
            return Optional.empty();
        }
    }

    /**
     * This is the common rpc wrapper. All methods defined in ProtocolServiceImplBase in our protobuf definition
     * should call this method.
     *
     * @param callName         the name of the rpc being wrapped
     * @param protocolInstance the protocol for which we are performing the command
     * @param exclusive        true if the action needs to hold the exclusive lock on the protocol
     * @param action           supplies the concrete implementation of the body, lambda or existing method
     */

    protected <ReqT, RespT> void wrap(StreamObserver<RespT> responseObserver, String callName, long protocolInstance, boolean exclusive, IAction action) {

        // The lock is tried before the timer, log context or start log, so a refused call, for
        // example "Protocol 7 is unavailable", returns UNAVAILABLE with no timing or log lines and
        // skips the finally block, which would otherwise release a lock it never held.
        if (exclusive) {
            if (!m_protocolService.takeProtocolLock(protocolInstance)) {
                Status status = Status.UNAVAILABLE.withDescription(String.format("Protocol %d is unavailable", protocolInstance));
                responseObserver.onError(status.asException());
                return;
            }
        }

        // Timing starts after the lock step, so the recorded duration covers only the action and
        // the error handling.
        Timer.Sample timerSample = Timer.start();
        // Puts this protocol's logging context into the Log4j thread context; it stays there for
        // the rest of the call and is removed by the close in the finally block.
        Map<String, String> ctx = GrpcServiceHelper.getLoggingContext(protocolInstance);
        CloseableThreadContext.Instance ctc = CloseableThreadContext.putAll(ctx);

        try {
            // The start is logged inside the try, so the matching end log in finally runs even
            // when the action throws.
            logRpc(callName, true);
            action.doit();
        } catch (SQLException e) {
            // The exception is passed as the last argument with no placeholder of its own, so the
            // logger prints its stack trace after the formatted state and code.
            LOGGER.error("Failed in {}. SQLState={}, ErrorCode={}.", callName, e.getSQLState(), e.getErrorCode(), e);
            GrpcServiceHelper.handleSQLException(responseObserver, e);
        } catch (ODataException e) {
            LOGGER.error("Failed in {}. ResponseCode={}.", callName, e.getResponseCode(), e);
            GrpcServiceHelper.handleODataException(responseObserver, e);
        } catch (InvocationTargetException ie) {
            // unwrap invocation exception to generate gRPC error instead of internal error for SQLException
            if (ie.getCause() instanceof SQLException) {
                SQLException se = (SQLException) ie.getCause();
                LOGGER.error("Failed in {}. SQLState={}, ErrorCode={}.", callName, se.getSQLState(), se.getErrorCode(), se);
                GrpcServiceHelper.handleSQLException(responseObserver, se);
            } else {
                GrpcServiceHelper.handleInternalError(responseObserver, callName, ie.getCause());
            }
        } catch (JdbcConsumerException je) {
            //unwrap the JdbcConsumerException to test if the cause is OutOfMemoryException
            if (je.getCause() instanceof OutOfMemoryException) {
                LOGGER.error("Failed in {}. Arrow RootAllocator out of memory while fetching data from ResultSet.", callName);
                GrpcServiceHelper.handleOutOfMemoryException(responseObserver, (OutOfMemoryException) je.getCause());
            } else {
                GrpcServiceHelper.handleInternalError(responseObserver, callName, je);
            }
        } catch (Throwable t) {
            GrpcServiceHelper.handleInternalError(responseObserver, callName, t);
        } finally {
            if (null != m_meterRegistry) {

                // Looks up one timer per call name with the shared tags, so repeated calls of the
                // same RPC build up in the same timer.
                Timer timer = m_meterRegistry.timer(callName, m_tags);
                timerSample.stop(timer);
            }
            // Released only when the lock was taken at the top, so each take is paired with
            // exactly one release, even when the action throws.
            if (exclusive) {
                m_protocolService.releaseProtocolLock(protocolInstance);
            }

            // Logged before the thread context is closed, so the end line still carries the
            // protocol's logging context.
            logRpc(callName, false);
            ctc.close();
        }
    }
}
