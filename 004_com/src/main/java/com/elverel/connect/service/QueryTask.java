package com.elverel.connect.service;

import com.vallalor.connect.generated.ProtocolServiceProtos;
import com.elverel.connect.core.ErrorHandler;
import com.elverel.connect.util.SequencedBlockingQueue;
import com.elverel.data.ProtobufResultSet;
import com.elverel.data.Protocol;
import com.elverel.data.generated.DataStream;
import com.elverel.data.generated.ProtobufMetadata;

import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.apache.logging.log4j.CloseableThreadContext;
import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages query execution and fetching. Closes the result set when complete or on error.
 */
public class QueryTask implements Callable<Void>
{
    private static final Logger LOGGER = LoggerFactory.getLogger(QueryTask.class);
    Protocol m_protocol;
    String m_query;
    Statement m_statement;
    ProtobufResultSet m_resultSet;
    List<DataStream.Value> m_params;
    /**
     * Holds at most three pending messages, so the fetch thread blocks once the consumer falls
     * three blocks behind. Messages are taken by fetch number rather than by arrival order.
     */
    SequencedBlockingQueue<QueryTaskData> m_queue = new SequencedBlockingQueue<>(3);
    boolean m_firstFetch;
    /**
     * Captured from the thread that builds the task, so the executor thread running call() logs
     * with the caller's context.
     */
    Map<String, String> m_loggingContext;

    boolean m_closed;
    long m_jobId; // The job id.
    boolean m_useArrowFormat; // Whether to retrieve the result in arrow format.
    Optional<Duration> m_queryTimeout; // SQL query timeout value if specified by the client.
    CompletableFuture<Void> m_doneSignal;

    /**
     * Data exchanged between fetch threads.
     */
    static class QueryTaskData
    {
        ProtocolServiceProtos.TuplesMessage m_tuples;
        Exception m_exception;

        /**
         * Construct a query task data object containing a tuples message, leaving the exception as null
         */
        QueryTaskData(ProtocolServiceProtos.TuplesMessage tuples)
        {
            m_tuples = tuples;
        }

        /**
         * Construct a query task data object containing an exception, leaving the tuples as null
         */
        QueryTaskData(Exception e)
        {
            m_exception = e;
        }
    }

    /**
     * Constructor. Sets up the internal data structures necessary to run a query task.
     * @param protocol A protocol object used to run the query.
     * @param query The query text to execute.
     * @param parameters The parameters to bind into the query.
     * @param jobId The job id.
     * @param useArrowFormat Whether to retrieve result in arrow format.
     */
    QueryTask(Protocol protocol, String query, List<DataStream.Value> parameters, long jobId, boolean useArrowFormat,
        Optional<Duration> queryTimeout)
    throws SQLException
    {
        // Completed on every exit path of call(), so close() in the manager can wait on it even
        // after the future has been cancelled.
        m_doneSignal = new CompletableFuture<Void>();
        m_protocol = protocol;
        m_firstFetch = true;
        m_query = query;
        m_params = parameters;
        // The constructor runs on the submitting thread, so this snapshot carries that thread's
        // logging context.
        m_loggingContext = ThreadContext.getImmutableContext();
        m_closed = false;
        m_jobId = jobId;
        m_useArrowFormat = useArrowFormat;
        m_queryTimeout = queryTimeout;
    }

    /**
     * Entry point for query task threads. Reads the data, closes the task and signals completion.
     */
    @Override
    public Void call()
    throws Exception
    {
        try (CloseableThreadContext.Instance ctc = CloseableThreadContext.putAll(m_loggingContext))
        {
            try
            {
                readData();
            }
            catch (Exception e) {
                // This reads and clears the interrupt flag, so the clear, put and close calls
                // below do not fail because of it. The flag is set again afterwards.
                final boolean interrupted = Thread.interrupted();
                // Drops any blocks still queued so the exception is the next item a reader takes,
                // not stale data.
                m_queue.clear();
                m_queue.put(new QueryTaskData(e));
                // The result set is closed before the done signal completes, so waiters see
                // m_closed set.
                close();
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                LOGGER.error("Query for protocol {} exiting with error {}", m_protocol.getProtocolId(), e.getClass());
                m_doneSignal.complete(null);
                return null;
            }
            catch (Error e)
            {
                // Error is handed off instead of being rethrown. If the handler returns, the
                // normal close and completion below still run.
                ErrorHandler.handle(e);
            }

            close();
            LOGGER.info("Query task for protocol {} completed.", m_protocol.getProtocolId());
        }

        m_doneSignal.complete(null);
        return null;
    }

    /**
     * Fetches schema and data from the server. Breaks data into messages and queues TupleMessage objects.
     */
    private void readData()
    throws Exception
    {
        try
        {
            // catch exceptions from running the query
            m_resultSet = m_protocol.runQuery(m_query, convertValuesToObjects(m_params), m_queryTimeout);
            ProtobufMetadata.MetadataMessage metadata = null;

            // With this capability the metadata is read right after running the query, before any block is fetched
            if (m_protocol.hasCapability("CAP_JDBC_BIND_SPATIAL_AS_SQLSERVER_CUSTOM")) {
                metadata = m_resultSet.getProtobufMetadata();
            }

            boolean hasMoreData = true;
            // The loop also stops on interrupt, which is how future.cancel(true) from the manager
            // ends a fetch that is still running.
            while (!Thread.currentThread().isInterrupted() && hasMoreData) {
                // Bundle messages together as blocks of data and schema
                ProtocolServiceProtos.TuplesMessage.Builder builder = ProtocolServiceProtos.TuplesMessage.newBuilder();
                DataStream.Block block = m_resultSet.nextBlock(m_useArrowFormat);
                builder.setData(block);

                // Schema is only needed once per query
                if (m_firstFetch) {
                    // Use the metadata read before fetching
                    if (m_protocol.hasCapability("CAP_JDBC_BIND_SPATIAL_AS_SQLSERVER_CUSTOM")) {
                        builder.setMetadata(metadata);
                    }
                    else {
                        // otherwise get it from the result set
                        builder.setMetadata(m_resultSet.getProtobufMetadata());
                    }

                    m_firstFetch = false;
                }
                
                // End of data is flagged on the last block that holds data, not sent as a separate
                // empty message.
                if (!m_resultSet.hasMoreData())
                {
                    builder.setEndOfData(true);
                    hasMoreData = false;
                }

                // put blocks while the queue is full, which throttles fetching to the consumer's
                // pace.
                m_queue.put(new QueryTaskData(builder.build()));
            }
        }
        catch (Exception e)
        {
            // End the query with the error
            m_protocol.endQuery(Optional.of(e));
        }

        // Also runs after the error path, so endQuery is always called with an empty Optional
        // last.
        m_protocol.endQuery(Optional.empty());
    }

    /**
     * Convert the rpc values into to regular objects.
     */
    private List<Object> convertValuesToObjects(List<DataStream.Value> values)
    {
        final int size = values.size();
        Object[] valueObjects = new Object[size];

        for (int i = 0; i < size; i++) {
            DataStream.Value value = values.get(i);
            DataStream.Value.UnionCase type = value.getUnionCase();

            // An unsupported union case is logged and passed on as a plain Object placeholder
            // rather than failing the bind.
            Object result = new Object();

            if (type == DataStream.Value.UnionCase.STR) {
                result = value.getStr();
            }
            else if (type == DataStream.Value.UnionCase.I) {
                result = value.getI();
            }
            else if (type == DataStream.Value.UnionCase.D) {
                result = value.getD();
            }
            else if (type == DataStream.Value.UnionCase.B) {
                result = value.getB();
            }
            else if (type == DataStream.Value.UnionCase.T) {
                result = value.getT();
            }
            else if (type == DataStream.Value.UnionCase.DT) {
                result = value.getDt();
            }
            else if (type == DataStream.Value.UnionCase.TS) {
                result = value.getTs();
            }
            else {
                LOGGER.error("Unsupported type: {}", type);
            }

            valueObjects[i] = result;
        }

        // Output order matches the input, so parameter i binds to position i. An empty list gives
        // an empty result.
        return Arrays.asList(valueObjects);
    }

    /**
     * Gets the next message. Blocks if the data isn't currently available.
     * Throws InterruptedException if interrupted while blocked on the queue.
     */
    public ProtocolServiceProtos.TuplesMessage next(long fetchNumber) throws Exception
    {
        QueryTaskData results;
        try
        {
            // Blocks until the item for this fetch number is available.
            results = m_queue.take(fetchNumber);
        }
        catch (InterruptedException e)
        {
            LOGGER.info("Interrupted in QueryTask.next.");
            throw e;
        }

        if (results.m_exception != null)
        {
            // An error queued by call() is rethrown on the reader's thread, so the consumer sees
            // the query failure here.
            throw results.m_exception;
        }

        // Every queued item holds either tuples or an exception, never both, so this branch always
        // has tuples.
        assert (results.m_tuples != null);
        return results.m_tuples;
    }

    public boolean canCancelQueries()
    {
        return m_protocol.canCancelQueries();
    }

    /**
     * @returns   always true
     */
    public synchronized boolean cancel()
    throws Exception
    {
        LOGGER.info("Cancelling query {}", QueryHelpers.formatQueryForLogs(m_query, false));

        // Don't try to cancel if the query has already been closed
        if (!m_closed && canCancelQueries())
        {
            m_protocol.cancelQuery();
        }

        return true;
    }

    // Cancel with the logging context of this task
    public boolean cancelWithLoggingContext()
    throws Exception
    {
        // Runs on an executor thread, so the task's captured logging context is applied around the
        // cancel.
        try (CloseableThreadContext.Instance ctc = CloseableThreadContext.putAll(m_loggingContext))
        {
            cancel();
        }

        return true;
    }

    /**
     * Closes the result set.
     */
    private synchronized void close()
    {
        try
        {
            if (m_resultSet != null)
            {
                m_resultSet.close();
            }
        }
        catch (Exception e)
        {
            LOGGER.error("Error occurred while closing query task.", e);
        }

        // Set even when closing the result set throws, so cancel() will not act on a closed task.
        m_closed = true;
    }

    /**
     * Gets the job id.
     */
    public long getJobId() {
        return m_jobId;
    }

    /**
     * Gets the future for this task.
     */
    public Future<Void> getDoneSignal() {
        return m_doneSignal;
    }
}
