package com.elverel.connect.service;

import com.elverel.connect.core.Threading;
import com.elverel.data.Protocol;
import com.elverel.data.generated.DataStream;

import java.sql.SQLException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages query tasks.
 */
public class QueryTaskManager
{
    private static final Logger LOGGER = LoggerFactory.getLogger(QueryTaskManager.class);
    /** Time to wait for Task.cancel() to return. */
    static final int CANCEL_QUERY_TIMEOUT_SECONDS = 3;
    /** Time to wait for query to return before canceling. */
    static final int WAIT_QUERY_BEFORE_CANCEL_MS = 500;
    /** Time to wait for query to cancel after sending cancel. */
    static final int WAIT_QUERY_AFTER_CANCEL_SECONDS = 3;

    /** Tasks map from protocol connection id -> query task, Futures map from protocol id -> future */
    final Map<Long, QueryTask> m_tasks = new HashMap<>();
    final Map<Long, Future<Void>> m_futures = new HashMap<>();

    /**
     * Constructor.
     */
    public QueryTaskManager()
    {
    }

    /**
     * Runs a query. An exception may be thrown to indicate that the query cannot be run.
     */
    public void runQuery(
        Protocol protocol,
        String query,
        DataStream.Row parameters,
        long jobId,
        boolean useArrowFormat,
        Optional<Duration> queryTimeout)
    throws Exception
    {
        final long protocolId = protocol.getProtocolId();
        QueryTask active;
        synchronized (this)
        {
            active = m_tasks.get(protocolId);
        }
        // Only one task per connection is kept. A second query with a different job id first
        // closes the active one.
        if (active != null)
        {
            // A query with the same job id is already running on this connection, so ignore the new one.
            if (active.getJobId() == jobId)
            {
                LOGGER.warn("Query id {} is already running.", jobId);
                return;
            }

            LOGGER.warn("Cannot run parallel queries on the same connection. Cancelling active query.");
            // This call can block for several seconds; it runs without holding this manager's lock.
            close(protocolId, Optional.empty());
        }

        QueryTask task = new QueryTask(protocol, query, parameters.getValuesList(), jobId, useArrowFormat, queryTimeout);
        synchronized (this)
        {
            Future<Void> future = Threading.EXECUTOR.submit(task);
            // The task is registered only after submit succeeds. If submit throws, nothing is left in
            // the maps.
            m_tasks.put(protocol.getProtocolId(), task);
            m_futures.put(protocol.getProtocolId(), future);
        }
    }

    /**
     * Get a task from the task map. If no task is found, this is an error.
     */
    public synchronized QueryTask getTask(long protocolId) throws Exception
    {
        QueryTask task = m_tasks.get(protocolId);
        if (task == null)
        {
            throw new Exception("Could not find query task for protocol");
        }

        return task;
    }

    /**
     * Close and remove the query task from the task map.
     * True if the query was successfully closed. False if the query failed to close.
     */
    public boolean close(long protocolId, Optional<Long> jobId)
    throws Exception
    {
        QueryTask task = null;
        Future<Void> future = null;

        synchronized (this)
        {
            // Query is already closed if we can't find the intended jobId in map.
            if (jobId.isPresent() && m_tasks.containsKey(protocolId) && m_tasks.get(protocolId).getJobId() != jobId.get())
            {
                LOGGER.warn("Couldn't find query {} for protocol {}.", jobId.get(), protocolId);
                return false;
            }

            // Removal happens under the lock, but the waits below run outside it, so other
            // connections are not blocked during a slow cancel.
            task = m_tasks.remove(protocolId);
            future = m_futures.remove(protocolId);
        }

        if (task != null && future != null)
        {
            // Wait to see if the query finishes before sending a cancel, to avoid cancelling queries that will succeed
            if (!waitForFuture(future, WAIT_QUERY_BEFORE_CANCEL_MS, TimeUnit.MILLISECONDS)) {
                // Send the cancel, waiting a limited time for it to return
                if (task.canCancelQueries()) {
                    Future<Boolean> cancelFuture = Threading.EXECUTOR.submit(task::cancelWithLoggingContext);
                    // If cancel does not return in time, continue so the query is interrupted below.
                    try
                    {
                        cancelFuture.get(CANCEL_QUERY_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    }
                    catch (TimeoutException e)
                    {
                        LOGGER.warn("Cancel for connection {} did not return in time.", protocolId);
                    }
                }
            }

            if (waitForFuture(future, WAIT_QUERY_AFTER_CANCEL_SECONDS, TimeUnit.SECONDS)) {
                return true;
            }

            // Interrupt the thread if the future is still not complete
            future.cancel(true);

            if (!waitForFuture(task.getDoneSignal(), WAIT_QUERY_AFTER_CANCEL_SECONDS, TimeUnit.SECONDS)) {
                String msg = String.format("Couldn't close query for connection %d, existing query couldn't be cancelled.", protocolId);
                LOGGER.error(msg);
                // SQL state 01002 is sent to the client with this failure.
                throw new SQLException(msg, "01002");
            }

            return true;
        }
        return false;
    }

    // Wait for a future, and return true if the get completed or failed, false if it timed out
    private boolean waitForFuture(Future<Void> future, int waitTime, TimeUnit timeUnit)
    {
        try
        {
            // An ExecutionException or CancellationException counts as finished, because only a
            // timeout means the task is still running.
            future.get(waitTime, timeUnit);
        }
        catch (TimeoutException e)
        {
            // We can try again if we timeout, so don't throw here.
            return false;
        }
        catch (InterruptedException e)
        {
            // The wait did not complete, so the task may still be running.
            Thread.currentThread().interrupt();
            return false;
        }
        catch (Exception e)
        {
            // If the query got an exception, we assume that the query is dead and returns success.
        }

        return true;
    }

    synchronized public long getActiveQueriesCount()
    {
        return m_tasks.size();
    }
}
