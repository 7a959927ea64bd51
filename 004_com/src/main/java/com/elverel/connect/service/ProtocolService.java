/*
 * Keeps the server's open JDBC or OData connections in concurrent maps keyed by a numeric id. Each
 * id has the protocol itself, its URL for listing, a one-permit lock and at most one bulk insert,
 * while queries run in a shared QueryTaskManager. constructProtocol must come first and yields the
 * id that every other call takes. Queries go runQuery, fetchResults for blocks 0, 1, ..., then
 * closeQuery; inserts go startInsertData, insertData per block, then endInsertData. closeProtocol
 * ends the id's query and insert before dropping it from the maps and closing the connection.
 */
package com.elverel.connect.service;

import com.vallalor.connect.generated.ProtocolServiceProtos;
import com.elverel.data.ProtobufResultSet;
import com.elverel.data.Protocol;
import com.elverel.data.generated.DataStream;
import com.elverel.data.generated.ProtobufMetadata;
import com.elverel.jdbc.DataInserter;
import com.elverel.jdbc.JDBCProtocolImpl;
import com.elverel.odata.ODataProtocolImpl;
import com.google.protobuf.ByteString;

import io.micrometer.core.instrument.Gauge;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Tags;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The protocols (open connections) of the server by id, one lock each, their running queries and
 * their bulk inserts.
 */
public class ProtocolService
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ProtocolService.class);
    static final String TYPE_JDBC = "jdbc";
    static final String TYPE_ODATA = "odata";
    static final String ATTR_PROTOCOL_ID = ":protocol-id";
    /** Seconds isConnected waits for the database. */
    static final int CONNECTION_CHECK_TIMEOUT_SECONDS = 10;

    /**
     * Many request threads write these maps at once. m_protocols decides whether an id is open,
     * and getProtocol rejects any id missing from it with IllegalArgumentException.
     */
    private final Map<Long, Protocol> m_protocols = new ConcurrentHashMap<>();
    private final Map<Long, String> m_urls = new ConcurrentHashMap<>();
    private final Map<Long, Semaphore> m_locks = new ConcurrentHashMap<>();
    private final Map<Long, DataInserter> m_inserters = new ConcurrentHashMap<>();
    private final QueryTaskManager m_queryTaskManager = new QueryTaskManager();
    /**
     * Source of ids when the caller picks none; it starts at 1.
     */
    private final AtomicLong m_nextProtocolId = new AtomicLong(1);

    public ProtocolService()
    {
    }

    public void registerMeters(MeterRegistry registry, Tags tags)
    {
        // The gauges read the map size and the active query count on each scrape rather than
        // holding a copied value.
        Gauge.builder("protocols.open", m_protocols, Map::size).tags(tags).register(registry);
        Gauge.builder("queries.active", m_queryTaskManager, QueryTaskManager::getActiveQueriesCount).tags(tags).register(registry);
    }

    /**
     * Non-blocking: false when another call holds the protocol.
     */
    public boolean takeProtocolLock(long protocolId)
    {
        // Creates a one-permit semaphore on first use of an id, even one never constructed, and a
        // second caller gets false instead of waiting. Each release must follow a successful take,
        // or the permit count rises above one.
        return m_locks.computeIfAbsent(protocolId, id -> new Semaphore(1)).tryAcquire();
    }

    public void releaseProtocolLock(long protocolId)
    {
        // No lock is created here, so releasing an id that was never locked does nothing.
        Semaphore lock = m_locks.get(protocolId);
        if (lock != null)
        {
            lock.release();
        }
    }

    /**
     * Opens a protocol of the given type ("jdbc" or "odata"). The caller may choose the id with the
     * ":protocol-id" attribute; otherwise the next free one is taken.
     */
    public ConstructProtocolResult constructProtocol(String type, String url, Map<String, String> properties,
                                                     Map<String, String> attr) throws Exception
    {
        // A caller-chosen id must be a decimal long, or parseLong throws NumberFormatException.
        long protocolId = attr.containsKey(ATTR_PROTOCOL_ID) ? Long.parseLong(attr.get(ATTR_PROTOCOL_ID))
                                                             : nextProtocolId();
        // Checked early so that no connection is opened for an id already in use; putIfAbsent
        // below repeats the check for two constructs racing on the same id.
        if (m_protocols.containsKey(protocolId))
        {
            throw new IllegalStateException(String.format("Protocol %d is already open.", protocolId));
        }

        // The protocol gets its own copies, so later changes to the caller's maps do not reach it.
        HashMap<String, String> props = new HashMap<>(properties);
        HashMap<String, String> attributes = new HashMap<>(attr);
        Protocol protocol;
        // The type is matched ignoring case. An empty string selects JDBC, and a null type ends in
        // a NullPointerException at isEmpty.
        if (TYPE_ODATA.equalsIgnoreCase(type))
        {
            protocol = new ODataProtocolImpl(url, props, attributes, protocolId);
        }
        else if (TYPE_JDBC.equalsIgnoreCase(type) || type.isEmpty())
        {
            protocol = new JDBCProtocolImpl(url, props, attributes, protocolId);
        }
        else
        {
            throw new IllegalArgumentException("Unknown protocol type " + type);
        }

        ConstructProtocolResult result;
        try
        {
            // Only JDBC protocols report a driver JDBC version; OData gets an empty string.
            String jdbcVersion = protocol instanceof JDBCProtocolImpl jdbc ? jdbc.getDriverJDBCVersionString() : "";
            result = new ConstructProtocolResult(protocolId, protocol.getServerVersionString(),
                protocol.getDriverVersionString(), jdbcVersion, protocol.getDriverName());
            // Registered only after the version calls succeed, so a protocol that fails to answer
            // never becomes visible.
            if (m_protocols.putIfAbsent(protocolId, protocol) != null)
            {
                throw new IllegalStateException(String.format("Protocol %d is already open.", protocolId));
            }
        }
        catch (Exception e)
        {
            // Any failure after creation closes the new connection before rethrowing, so nothing
            // stays open without a map entry.
            protocol.close();
            throw e;
        }
        // The URL is recorded after the protocol, so listProtocols can briefly miss a protocol
        // that is already usable.
        m_urls.put(protocolId, url);
        LOGGER.info("Constructed {} protocol {}.", type, protocolId);
        return result;
    }

    private long nextProtocolId()
    {
        // Skips ids already taken by caller-chosen ones: with the counter at 2 and protocol 2
        // open, 3 is returned and the counter moves on to 4.
        long id = m_nextProtocolId.getAndIncrement();
        while (m_protocols.containsKey(id))
        {
            id = m_nextProtocolId.getAndIncrement();
        }
        return id;
    }

    Protocol getProtocol(long protocolId)
    {
        // Most methods call this first just to reject an unknown id before doing any work.
        Protocol protocol = m_protocols.get(protocolId);
        if (protocol == null)
        {
            throw new IllegalArgumentException(String.format("Protocol %d not found.", protocolId));
        }
        return protocol;
    }

    public void setCapability(long protocolId, String key, String value)
    {
        getProtocol(protocolId).setCapability(key, value);
    }

    /**
     * Ends the protocol's query and insert, then closes its connection.
     */
    public void closeProtocol(long protocolId) throws Exception
    {
        Protocol protocol = getProtocol(protocolId);
        try
        {
            try
            {
                // The nested finally blocks run each teardown step even when an earlier one
                // throws: first the query, then the insert, then the map entries and the
                // connection.
                m_queryTaskManager.close(protocolId, Optional.empty());
            }
            finally
            {
                DataInserter inserter = m_inserters.remove(protocolId);
                if (inserter != null)
                {
                    inserter.close();
                }
            }
        }
        finally
        {
            // Removed before close, so the id stops resolving even if closing the connection
            // throws.
            m_protocols.remove(protocolId);
            m_urls.remove(protocolId);
            protocol.close();
        }
    }

    public void runQuery(long protocolId, String query, DataStream.Row parameters, long jobId, List<String> queryTags,
                         ByteString compressedQuery, int uncompressedQueryLength, long queryHash,
                         boolean useArrowFormat, Optional<Duration> queryTimeout) throws Exception
    {
        Protocol protocol = getProtocol(protocolId);
        // Resolved once, so the log and the query task see the same inflated text.
        String text = queryText(query, compressedQuery, uncompressedQueryLength);
        LOGGER.info("Run query job {} hash {} tags {}: {}", jobId, queryHash, queryTags,
            QueryHelpers.formatQueryForLogs(text, false));
        m_queryTaskManager.runQuery(protocol, text, parameters, jobId, useArrowFormat, queryTimeout);
    }

    /**
     * Block blockNumber (0, 1, ...) of the running query; waits until it is read.
     */
    public ProtocolServiceProtos.TuplesMessage fetchResults(long protocolId, long blockNumber) throws Exception
    {
        getProtocol(protocolId);
        // getProtocol only checks the id; the block comes from the query task registered for it.
        return m_queryTaskManager.getTask(protocolId).next(blockNumber);
    }

    public void closeQuery(long protocolId, Optional<Long> jobId) throws Exception
    {
        getProtocol(protocolId);
        m_queryTaskManager.close(protocolId, jobId);
    }

    public ProtobufMetadata.MetadataMessage readTableMetadata(long protocolId, String catalog, String schema,
                                                              String table, boolean escapeUnderscore) throws Exception
    {
        return getProtocol(protocolId).readMetadata(catalog, schema, table, escapeUnderscore);
    }

    public ProtobufMetadata.MetadataMessage readQueryMetadata(long protocolId, String query, boolean usePreparedQuery,
                                                              ByteString compressedQuery, int uncompressedQueryLength,
                                                              long queryHash, Optional<Duration> queryTimeout) throws Exception
    {
        return getProtocol(protocolId).readMetadata(queryText(query, compressedQuery, uncompressedQueryLength),
            usePreparedQuery, queryHash, queryTimeout);
    }

    public QueryResults readKeys(ProtocolServiceProtos.ReadKeysRequest request) throws Exception
    {
        Protocol protocol = getProtocol(request.getProtocolId());
        // Protobuf strings are empty when unset, so an empty catalog or schema reaches the
        // protocol as null; the table name is passed on as it is.
        ProtobufResultSet results = request.getKeyType() == ProtocolServiceProtos.ReadKeysRequest.KeyType.FOREIGN
            ? protocol.readForeignKeys(emptyToNull(request.getCatalog()), emptyToNull(request.getSchema()), request.getTable())
            : protocol.readPrimaryKeys(emptyToNull(request.getCatalog()), emptyToNull(request.getSchema()), request.getTable());
        return readAll(results);
    }

    public QueryResults enumerateNames(ProtocolServiceProtos.EnumerateNamesRequest request) throws Exception
    {
        Protocol protocol = getProtocol(request.getProtocolId());
        String catalog = emptyToNull(request.getCatalog());
        String schema = emptyToNull(request.getSchema());
        switch (request.getNameType())
        {
            case SCHEMAS:
                return readAll(protocol.enumerateSchemas(catalog, schema, request.getEscapeUnderscore()));
            case TABLES:
                return readAll(protocol.enumerateTables(catalog, schema, emptyToNull(request.getTable()),
                    request.getIncludeSystemTables(), request.getEscapeUnderscore()));
            default:
                // Any other name type, including catalogs, lists the catalogs.
                return readAll(protocol.enumerateCatalogs());
        }
    }

    /**
     * All blocks of a small result in one block.
     */
    static QueryResults readAll(ProtobufResultSet results) throws Exception
    {
        try
        {
            DataStream.Block.Builder data = DataStream.Block.newBuilder();
            // The do-while reads at least one block, so an empty result still yields its metadata
            // and an empty block.
            do
            {
                data.addAllRows(results.nextBlock(false).getRowsList());
            }
            while (results.hasMoreData());
            return new QueryResults(results.getProtobufMetadata(), data.build());
        }
        finally
        {
            // Closed in every case, also when reading a block fails.
            results.close();
        }
    }

    public boolean checkConnectionState(long protocolId) throws Exception
    {
        // Uses get instead of getProtocol, so an unknown id gives false rather than an exception;
        // an open database has CONNECTION_CHECK_TIMEOUT_SECONDS to answer.
        Protocol protocol = m_protocols.get(protocolId);
        return protocol != null && protocol.isConnected(CONNECTION_CHECK_TIMEOUT_SECONDS);
    }

    public List<ProtocolDescription> listProtocols()
    {
        List<ProtocolDescription> descriptions = new ArrayList<>();
        // Builds a new list of ids and URLs; later opens or closes do not change it.
        m_urls.forEach((id, url) -> descriptions.add(new ProtocolDescription(id, url)));
        return descriptions;
    }

    public void startInsertData(long protocolId, String query, ByteString compressedQuery,
                                int uncompressedQueryLength, long queryHash) throws Exception
    {
        Protocol protocol = getProtocol(protocolId);
        // Only one insert per protocol at a time; a second start fails until endInsertData or
        // closeProtocol removes the first.
        if (m_inserters.containsKey(protocolId))
        {
            throw new IllegalStateException(String.format("Protocol %d is already inserting data.", protocolId));
        }
        m_inserters.put(protocolId,
            protocol.makeDataInserter(queryText(query, compressedQuery, uncompressedQueryLength), queryHash));
    }

    public boolean insertData(long protocolId, long blockNumber, List<ByteString> columnData, long numRows) throws Exception
    {
        return getInserter(protocolId).insertData(blockNumber, columnData, numRows);
    }

    public void endInsertData(long protocolId) throws Exception
    {
        // Checks the protocol and the running insert before removing it, so the remove never
        // yields null here.
        getInserter(protocolId);
        m_inserters.remove(protocolId).close();
    }

    private DataInserter getInserter(long protocolId)
    {
        getProtocol(protocolId);
        DataInserter inserter = m_inserters.get(protocolId);
        if (inserter == null)
        {
            throw new IllegalStateException(String.format("Protocol %d has no insert started.", protocolId));
        }
        return inserter;
    }

    public String getDialectProperties(long protocolId) throws Exception
    {
        return getProtocol(protocolId).getDialectProperties();
    }

    /**
     * The query text: compressed_query inflated (zlib) when it is set, query otherwise. The inflated
     * length is held to the server's inbound message limit, as a query sent plain is.
     */
    static String queryText(String query, ByteString compressedQuery, int uncompressedQueryLength)
        throws DataFormatException
    {
        // A missing or empty compressed payload means the plain query field is used.
        if (compressedQuery == null || compressedQuery.isEmpty())
        {
            return query;
        }
        // The limit is java.grpc.max.message.size.inbound megabytes, 4 by default, so 4 * 1024 *
        // 1024 = 4194304 bytes. A negative or larger length is refused before any buffer is
        // allocated.
        if (uncompressedQueryLength < 0 || uncompressedQueryLength
            > Integer.parseInt(System.getProperty("java.grpc.max.message.size.inbound", "4")) * 1024 * 1024)
        {
            throw new DataFormatException(String.format(
                "Compressed query length %d is out of range.", uncompressedQueryLength));
        }
        Inflater inflater = new Inflater();
        try
        {
            inflater.setInput(compressedQuery.toByteArray());
            // The buffer is exactly the announced size. A stream that yields fewer bytes fails the
            // length check, one with bytes left over is not finished, and both cases throw.
            byte[] text = new byte[uncompressedQueryLength];
            int length = inflater.inflate(text);
            if (length != uncompressedQueryLength || !inflater.finished())
            {
                throw new DataFormatException(String.format(
                    "Compressed query is not %d bytes long.", uncompressedQueryLength));
            }
            return new String(text, StandardCharsets.UTF_8);
        }
        finally
        {
            // end frees the inflater's native memory, also when inflating fails.
            inflater.end();
        }
    }

    /**
     * Turns empty request strings into null before they reach the protocol.
     */
    private static String emptyToNull(String value)
    {
        return value == null || value.isEmpty() ? null : value;
    }
}
