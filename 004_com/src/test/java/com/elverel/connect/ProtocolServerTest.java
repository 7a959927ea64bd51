/*
 * Integration tests that start the gRPC protocol server on a free local port, with password
 * authentication required and a result block capacity of 2, and drive it through one shared
 * blocking stub. Each test opens a protocol with constructProtocol: a JDBC connection to
 * PostgreSQL or MariaDB, or an OData feed. It passes the returned protocol id to every later call
 * and ends with closeProtocol. Queries go through ExampleClient.query, which returns the result
 * blocks as a list of TuplesMessage. Server errors reach the client as StatusRuntimeException,
 * with the SQL state carried in the "sqlstate" trailer. The server, channel and stub are static,
 * so all tests share one server and one set of system properties.
 */
package com.elverel.connect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.connect.grpc.GrpcProtocolServer;
import com.elverel.data.ProtobufResultSet;
import com.elverel.data.generated.DataStream;
import com.elverel.data.generated.ProtobufMetadata;
import com.google.protobuf.ByteString;
import com.vallalor.connect.generated.ProtocolServiceGrpc;
import com.vallalor.connect.generated.ProtocolServiceProtos.*;

import odatafeed.FeedServer;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.health.v1.HealthCheckRequest;
import io.grpc.health.v1.HealthCheckResponse;
import io.grpc.health.v1.HealthGrpc;
import io.grpc.stub.MetadataUtils;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server as ProtocolServerMain starts it, driven over gRPC by the generated blocking stub.
 * PostgreSQL and MariaDB: database, user and password "protocol" on 127.0.0.1 (see .ci/run).
 */
class ProtocolServerTest {
    static final String PG_URL = "jdbc:postgresql://127.0.0.1:5432/protocol";
    static final String MARIADB_URL = "jdbc:mariadb://127.0.0.1:3306/protocol";
    /**
     * Sent as the connection properties by connect; errorsBecomeStatuses builds its own map with a
     * wrong database password to provoke a login failure.
     */
    static final Map<String, String> CREDENTIALS = Map.of("user", "protocol", "password", "protocol");
    /**
     * HOST prefixes both the server's auth system properties and the query-timeout header name, so
     * client and server must agree on it.
     */
    static final String HOST = ExampleClient.HOST;
    /**
     * Set as the server's required password and attached to every call by the ExampleClient.auth
     * interceptor; any other value is rejected as UNAUTHENTICATED.
     */
    static final String PASSWORD = "s3cret";

    /**
     * Created once in startServer and torn down in stopServer, so every test talks to the same
     * server and connection.
     */
    static GrpcProtocolServer s_server;
    static ManagedChannel s_channel;
    static ProtocolServiceGrpc.ProtocolServiceBlockingStub s_stub;

    @BeforeAll
    static void startServer() throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port; the socket is closed again before the
        // server binds that port, since both cannot hold it at once.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // All configuration is set as system properties before the server object is built and
        // started.
        System.setProperty("protocolserver.port", Integer.toString(port));
        System.setProperty(HOST + ".auth.required", "true");
        System.setProperty(HOST + ".password", PASSWORD);
        // A capacity of 2 rows per block makes any result of more than 2 rows arrive in several
        // blocks, which postgresJobs and odataFeed rely on.
        System.setProperty(ProtobufResultSet.PROP_BLOCK_CAPACITY, "2");
        s_server = new GrpcProtocolServer();
        s_server.start();
        s_channel = ManagedChannelBuilder.forAddress("localhost", port).usePlaintext().build();
        // Every call through s_stub carries the password header; tests that need a different
        // header build a new stub from this one or from the channel.
        s_stub = ProtocolServiceGrpc.newBlockingStub(s_channel).withInterceptors(ExampleClient.auth(PASSWORD));
    }

    @AfterAll
    static void stopServer() {
        // shutdownNow cancels any calls still open on the channel before the server itself is shut
        // down.
        s_channel.shutdownNow();
        s_server.shutdown();
    }

    /**
     * Opens a JDBC protocol with the shared credentials and returns its id. A non-empty DBMS
     * version string shows the connection actually reached the database.
     */
    static long connect(String url) {
        ConstructProtocolResponse response = s_stub.constructProtocol(ConstructProtocolRequest.newBuilder()
            .setType("jdbc").setUrl(url).putAllProperties(CREDENTIALS).build());
        assertFalse(response.getVersionDetails().getDbmsVersionString().isEmpty());
        return response.getProtocolId();
    }

    /**
     * Job ids only need to differ between queries on the same protocol, so each test numbers its
     * jobs from 1.
     */
    static List<TuplesMessage> query(long id, long jobId, String sql, DataStream.Value... parameters) {
        return ExampleClient.query(s_stub, id, jobId, sql, parameters);
    }

    @Test
    void postgresJobs() {
        long id = connect(PG_URL);
        s_stub.setCapability(SetCapabilityRequest.newBuilder().setProtocolId(id).setKey("CAP_JDBC_QUERY_CANCEL").setValue("true").build());
        query(id, 1, "DROP TABLE IF EXISTS city");
        // sent deflated, as compressed_query
        byte[] create = "CREATE TABLE city (id bigint PRIMARY KEY, name varchar(40))".getBytes(StandardCharsets.UTF_8);
        // The DDL text is deflated and sent as compressed_query, with its uncompressed length
        // alongside. deflate returns the number of bytes written, and only that prefix of the
        // 256-byte buffer is sent; the short statement fits easily.
        java.util.zip.Deflater deflater = new java.util.zip.Deflater();
        deflater.setInput(create);
        deflater.finish();
        byte[] deflated = new byte[256];
        int length = deflater.deflate(deflated);
        s_stub.runQuery(QueryRequest.newBuilder().setProtocolId(id).setJobId(2).setCompressedQuery(ByteString.copyFrom(deflated, 0, length))
            .setUncompressedQueryLength(create.length).build());
        // A CREATE TABLE yields no rows, so block 0 already reports end of data.
        assertTrue(s_stub.fetchResults(FetchRequest.newBuilder().setProtocolId(id).setBlockNumber(0).build()).getEndOfData());
        s_stub.closeQuery(CloseQueryRequest.newBuilder().setProtocolId(id).setJobId(2).build());

        // The insert is prepared once with two placeholders. Each insertData block then sends its
        // values column by column: one column_data per placeholder, each holding num_rows values.
        s_stub.startInsertData(StartInsertDataRequest.newBuilder().setProtocolId(id)
            .setQuery("INSERT INTO city (id, name) VALUES (?, ?)").build());
        // The null in the name column gives row id 2 a NULL name, checked below as a value with no
        // union case set.
        assertTrue(s_stub.insertData(InsertDataRequest.newBuilder().setProtocolId(id).setBlockNumber(0).setNumRows(3)
            .addColumnData(ExampleClient.column(1L, 2L, 3L)).addColumnData(ExampleClient.column("Lyon", null, "Graz")).build()).getSuccess());
        assertTrue(s_stub.insertData(InsertDataRequest.newBuilder().setProtocolId(id).setBlockNumber(1).setNumRows(2)
            .addColumnData(ExampleClient.column(4L, 5L)).addColumnData(ExampleClient.column("Oslo", "Porto")).build()).getSuccess());
        // a block sent again is not inserted again
        assertTrue(s_stub.insertData(InsertDataRequest.newBuilder().setProtocolId(id).setBlockNumber(1).setNumRows(2)
            .addColumnData(ExampleClient.column(4L, 5L)).addColumnData(ExampleClient.column("Oslo", "Porto")).build()).getSuccess());
        // endInsertData closes the insert; rows 1 to 5 are now stored once each.
        s_stub.endInsertData(EndInsertDataRequest.newBuilder().setProtocolId(id).build());

        // capacity 2: the 4 rows come in several blocks, the metadata with the first
        List<TuplesMessage> blocks = query(id, 3, "SELECT id, name FROM city WHERE id > ? ORDER BY id",
            DataStream.Value.newBuilder().setI(1).build());
        // "id > 1" leaves ids 2, 3, 4 and 5. With 4 rows and capacity 2, the first block holds 2
        // rows.
        assertEquals(2, blocks.get(0).getData().getRowsCount());
        // Only the first block carries the column metadata.
        assertFalse(blocks.get(1).hasMetadata());
        assertEquals(List.of("id", "name"), blocks.get(0).getMetadata().getColumnMetadataList().stream()
            .map(ProtobufMetadata.ColumnMetadata::getRemoteName).toList());
        // Joining the blocks in order gives 2, 3, 4, 5. Had the resent block 1 been inserted
        // twice, ids 4 and 5 would appear twice and the list would have 6 entries.
        List<DataStream.Row> rows = new ArrayList<>();
        blocks.forEach(b -> rows.addAll(b.getData().getRowsList()));
        assertEquals(List.of(2L, 3L, 4L, 5L), rows.stream().map(r -> r.getValues(0).getI()).toList());
        // Row id 2 was inserted with a NULL name, which comes back as a Value with no union case
        // set.
        assertEquals(DataStream.Value.UnionCase.UNION_NOT_SET, rows.get(0).getValues(1).getUnionCase());
        assertEquals("Porto", rows.get(3).getValues(1).getStr());

        // id is a bigint PRIMARY KEY, so the table metadata reports it as RDT_I8 and not nullable.
        ProtobufMetadata.MetadataMessage table = s_stub.readTableMetadata(ReadTableMetadataRequest.newBuilder()
            .setProtocolId(id).setSchema("public").setTable("city").build());
        assertEquals(ProtobufMetadata.RemoteDataType.RDT_I8, table.getColumnMetadata(0).getRemoteType());
        assertFalse(table.getColumnMetadata(0).getNullable());
        // The prepared path describes "SELECT *" without running it; the table has 2 columns.
        assertEquals(2, s_stub.readQueryMetadata(ReadQueryMetadataRequest.newBuilder().setProtocolId(id)
            .setQuery("SELECT * FROM city").setUsePreparedQuery(true).build()).getColumnMetadataCount());
        // JDBC REAL is single precision, FLOAT and DOUBLE are double precision
        assertEquals(List.of(ProtobufMetadata.RemoteDataType.RDT_R4, ProtobufMetadata.RemoteDataType.RDT_R8), s_stub.readQueryMetadata(
            ReadQueryMetadataRequest.newBuilder().setProtocolId(id).setQuery("SELECT CAST(1.5 AS real) AS r, CAST(1.5 AS float8) AS d")
            .setUsePreparedQuery(true).build()).getColumnMetadataList().stream().map(ProtobufMetadata.ColumnMetadata::getRemoteType).toList());

        // The key lookup returns one row for the single-column primary key, and one of its values
        // names the column "id".
        TuplesMessage keys = s_stub.readKeys(ReadKeysRequest.newBuilder().setProtocolId(id).setSchema("public").setTable("city").build());
        assertEquals(1, keys.getData().getRowsCount());
        assertTrue(keys.getData().getRows(0).getValuesList().stream().anyMatch(v -> v.getStr().equals("id")));
        // Listing tables in schema "public" must include the table created above.
        TuplesMessage tables = s_stub.enumerateNames(EnumerateNamesRequest.newBuilder().setProtocolId(id)
            .setNameType(EnumerateNamesRequest.NameType.TABLES).setSchema("public").build());
        assertTrue(tables.getData().getRowsList().stream().anyMatch(r -> r.getValuesList().stream().anyMatch(v -> v.getStr().equals("city"))));

        assertTrue(s_stub.getDialectProperties(ProtocolRequest.newBuilder().setProtocolId(id).build()).getDialectProperties().contains("\""));
        assertTrue(s_stub.isConnected(ConnectionCheckRequest.newBuilder().setProtocolId(id).build()).getConnected());
        // The open protocol is listed under its id with the URL it was constructed with.
        assertTrue(s_stub.listProtocols(EmptyMessage.getDefaultInstance()).getProtocolsList().stream()
            .anyMatch(p -> p.getProtocolId() == id && p.getUrl().equals(PG_URL)));
        // After closing, isConnected answers false for the id instead of failing; other calls on a
        // closed id fail, as errorsBecomeStatuses shows.
        s_stub.closeProtocol(CloseProtocolRequest.newBuilder().setProtocolId(id).build());
        assertFalse(s_stub.isConnected(ConnectionCheckRequest.newBuilder().setProtocolId(id).build()).getConnected());
    }

    @Test
    void arrowTimeoutAndCancel() {
        long id = connect(PG_URL);
        // With use_arrow_format the rows travel in the block's arrow bytes and the row list stays
        // empty.
        s_stub.runQuery(QueryRequest.newBuilder().setProtocolId(id).setJobId(1).setUseArrowFormat(true)
            .setQuery("SELECT generate_series(1, 5) AS n").build());
        TuplesMessage arrow = s_stub.fetchResults(FetchRequest.newBuilder().setProtocolId(id).setBlockNumber(0).build());
        assertFalse(arrow.getData().getArrow().isEmpty());
        assertEquals(0, arrow.getData().getRowsCount());
        s_stub.closeQuery(CloseQueryRequest.newBuilder().setProtocolId(id).setJobId(1).build());

        // the timeout header applies with CAP_JDBC_USE_QUERY_TIMEOUT
        s_stub.setCapability(SetCapabilityRequest.newBuilder().setProtocolId(id).setKey("CAP_JDBC_USE_QUERY_TIMEOUT").setValue("true").build());
        // The header value is in milliseconds: 1000 means a 1 s limit. Adding it through a new
        // interceptor gives a second stub; s_stub itself stays unchanged.
        Metadata timeout = new Metadata();
        timeout.put(Metadata.Key.of(HOST + "-jdbc-query-timeout-ms", Metadata.ASCII_STRING_MARSHALLER), "1000");
        ProtocolServiceGrpc.ProtocolServiceBlockingStub withTimeout = s_stub.withInterceptors(MetadataUtils.newAttachHeadersInterceptor(timeout));
        // pg_sleep(5) runs longer than the 1 s limit, so the query fails with a status.
        StatusRuntimeException timedOut = assertThrows(StatusRuntimeException.class,
            () -> ExampleClient.query(withTimeout, id, 2, "SELECT pg_sleep(5)"));
        assertEquals("T1204", sqlState(timedOut)); // the driver cancels the statement: classified as a cancel

        // closing a running query cancels it with CAP_JDBC_QUERY_CANCEL
        s_stub.setCapability(SetCapabilityRequest.newBuilder().setProtocolId(id).setKey("CAP_JDBC_QUERY_CANCEL").setValue("true").build());
        // runQuery returns while the 30 s sleep is still running, so closeQuery starts against a
        // busy statement.
        s_stub.runQuery(QueryRequest.newBuilder().setProtocolId(id).setJobId(3).setQuery("SELECT pg_sleep(30)").build());
        long start = System.nanoTime();
        s_stub.closeQuery(CloseQueryRequest.newBuilder().setProtocolId(id).setJobId(3).build());
        // 10_000_000_000 ns is 10 s; closeQuery can only return this fast, well before the 30 s
        // sleep ends, if it cancels the statement.
        assertTrue(System.nanoTime() - start < 10_000_000_000L);
        s_stub.closeProtocol(CloseProtocolRequest.newBuilder().setProtocolId(id).build());
    }

    @Test
    void insertBlockSentAgainAfterFailure() {
        long id = connect(PG_URL);
        // The table has no key, so a second insert of the same rows would not fail; only the row
        // count shows whether rows were duplicated.
        query(id, 1, "DROP TABLE IF EXISTS town");
        query(id, 2, "CREATE TABLE town (id bigint, name varchar(40))");
        s_stub.startInsertData(StartInsertDataRequest.newBuilder().setProtocolId(id)
            .setQuery("INSERT INTO town (id, name) VALUES (?, ?)").build());
        // the name column holds 2 values for 3 rows: the block fails on its third row
        assertThrows(StatusRuntimeException.class, () -> s_stub.insertData(InsertDataRequest.newBuilder().setProtocolId(id)
            .setBlockNumber(0).setNumRows(3).addColumnData(ExampleClient.column(1L, 2L, 3L))
            .addColumnData(ExampleClient.column("Lyon", "Graz")).build()));
        // the same block sent again in full is inserted once
        assertTrue(s_stub.insertData(InsertDataRequest.newBuilder().setProtocolId(id).setBlockNumber(0).setNumRows(3)
            .addColumnData(ExampleClient.column(1L, 2L, 3L)).addColumnData(ExampleClient.column("Lyon", "Graz", "Oslo")).build()).getSuccess());
        s_stub.endInsertData(EndInsertDataRequest.newBuilder().setProtocolId(id).build());
        // A count of 3 means rows from the failed attempt were not kept in addition to the retried
        // block; keeping its first two rows would give 5.
        assertEquals(3L, query(id, 3, "SELECT count(*) FROM town").get(0).getData().getRows(0).getValues(0).getI());
        s_stub.closeProtocol(CloseProtocolRequest.newBuilder().setProtocolId(id).build());
    }

    @Test
    void timestampWithZoneIsSentInUtc() {
        long id = connect(PG_URL);
        // This capability is set before the query whose timestamptz value is checked below.
        s_stub.setCapability(SetCapabilityRequest.newBuilder().setProtocolId(id)
            .setKey("CAP_JDBC_BIND_TIMESTAMPTZ_FROM_POSTGRES_TYPENAME").setValue("true").build());
        // The JVM default zone is global, so it is restored in finally to keep the other tests
        // unaffected.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo")); // a server whose zone is not UTC
        try {
            // The literal is 03:04:05 in UTC. Converting it to Tokyo time (UTC+9) would show
            // 12:04:05, so the expected string proves the value is formatted in UTC, as
            // "yyyy/MM/dd HH:mm:ss".
            List<TuplesMessage> blocks = query(id, 1, "SELECT TIMESTAMPTZ '2020-01-02 03:04:05+00' AS t");
            assertEquals("2020/01/02 03:04:05", blocks.get(0).getData().getRows(0).getValues(0).getStr());
        } finally {
            TimeZone.setDefault(zone);
        }
        s_stub.closeProtocol(CloseProtocolRequest.newBuilder().setProtocolId(id).build());
    }

    @Test
    void mediumMaxStringLengthKeepsLongerStringsThanTheDefault() {
        long id = connect(PG_URL);
        s_stub.setCapability(SetCapabilityRequest.newBuilder().setProtocolId(id)
            .setKey("CAP_JDBC_MAX_STRING_LENGTH_MEDIUM").setValue("true").build());
        // a query with a parameter runs prepared, under the max field size
        List<TuplesMessage> blocks = query(id, 1, "SELECT repeat('x', 40000) || ? AS s", DataStream.Value.newBuilder().setStr("!").build());
        // 40000 'x' characters plus "!" make 40001; the full length shows the string was not cut
        // short.
        assertEquals(40001, blocks.get(0).getData().getRows(0).getValues(0).getStr().length());
        s_stub.closeProtocol(CloseProtocolRequest.newBuilder().setProtocolId(id).build());
    }

    @Test
    void slowQueryCloseDoesNotHoldUpOtherConnections() throws Exception {
        long slow = connect(PG_URL);
        long other = connect(PG_URL);
        // No cancel capability is set on this protocol, so its 5 s sleep keeps running.
        s_stub.runQuery(QueryRequest.newBuilder().setProtocolId(slow).setJobId(1).setQuery("SELECT pg_sleep(5)").build());
        // a second query on the slow connection waits (no cancel capability) for the first to end
        Thread second = new Thread(() -> s_stub.runQuery(QueryRequest.newBuilder().setProtocolId(slow).setJobId(2)
            .setQuery("SELECT 1").build()));
        // The 1 s pause lets the second runQuery reach the slow protocol and wait there before the
        // timed query starts.
        second.start();
        Thread.sleep(1000);
        long start = System.nanoTime();
        // The other protocol must answer within 2 s (2_000_000_000 ns) while the slow one is still
        // busy for about 4 s more, so waiting for one protocol must not block others.
        assertEquals(1L, query(other, 1, "SELECT 1").get(0).getData().getRows(0).getValues(0).getI());
        assertTrue(System.nanoTime() - start < 2_000_000_000L);
        // Joining waits until the second query on the slow protocol has run, before that protocol
        // is closed.
        second.join();
        s_stub.closeProtocol(CloseProtocolRequest.newBuilder().setProtocolId(slow).build());
        s_stub.closeProtocol(CloseProtocolRequest.newBuilder().setProtocolId(other).build());
    }

    @Test
    void mariadbQuery() {
        long id = connect(MARIADB_URL);
        // The integer result comes back in the value's integer field (getI), the string literal in
        // its string field.
        List<TuplesMessage> blocks = query(id, 1, "SELECT 6 * 7 AS answer, 'ok' AS word");
        assertEquals(42L, blocks.get(0).getData().getRows(0).getValues(0).getI());
        assertEquals("ok", blocks.get(0).getData().getRows(0).getValues(1).getStr());
        s_stub.closeProtocol(CloseProtocolRequest.newBuilder().setProtocolId(id).build());
    }

    @Test
    void odataFeed() throws Exception {
        // Port 0 lets the feed server take a free port; it is stopped in finally even if an
        // assertion fails.
        FeedServer feed = new FeedServer(0).start();
        try {
            // An OData protocol is constructed from the feed URL alone, with no credentials; the
            // v4 path reports version "4.0".
            ConstructProtocolResponse response = s_stub.constructProtocol(ConstructProtocolRequest.newBuilder().setType("odata")
                .setUrl("http://127.0.0.1:" + feed.getPort() + FeedServer.V4_PATH).build());
            long id = response.getProtocolId();
            assertEquals("4.0", response.getVersionDetails().getDbmsVersionString());

            // the feed pages by 2 and the block capacity is 2: $top=3 takes 2 pages
            List<TuplesMessage> blocks = query(id, 1, "People?$top=3");
            // The Address fields of each entry arrive as separate Address_City and Address_Zip
            // columns after the plain ones.
            assertEquals(List.of("Id", "Name", "Born", "Score", "Address_City", "Address_Zip"), blocks.get(0).getMetadata()
                .getColumnMetadataList().stream().map(ProtobufMetadata.ColumnMetadata::getRemoteName).toList());
            List<DataStream.Row> rows = new ArrayList<>();
            blocks.forEach(b -> rows.addAll(b.getData().getRowsList()));
            assertEquals(List.of("Ada", "Alan", "Grace"), rows.stream().map(r -> r.getValues(1).getStr()).toList());
            // The third row has id 3 and lives in "New York" (column 4, Address_City).
            assertEquals(3L, rows.get(2).getValues(0).getI());
            assertEquals("New York", rows.get(2).getValues(4).getStr());
            // In the v4 feed, column 2 is a date whose value is in seconds since the epoch, so the
            // expected value is the epoch day times 86400.
            assertEquals(java.time.LocalDate.of(1906, 12, 9).toEpochDay() * 86400, rows.get(2).getValues(2).getDt().getValue());

            // Column 3 (Score) is reported as a double, RDT_R8.
            assertEquals(ProtobufMetadata.RemoteDataType.RDT_R8, s_stub.readTableMetadata(ReadTableMetadataRequest.newBuilder()
                .setProtocolId(id).setTable("People").build()).getColumnMetadata(3).getRemoteType());
            // Listing tables on an OData protocol lists the feed's entity sets, with "People"
            // first.
            TuplesMessage sets = s_stub.enumerateNames(EnumerateNamesRequest.newBuilder().setProtocolId(id)
                .setNameType(EnumerateNamesRequest.NameType.TABLES).build());
            assertEquals("People", sets.getData().getRows(0).getValues(0).getStr());
            s_stub.closeProtocol(CloseProtocolRequest.newBuilder().setProtocolId(id).build());

            // the v2 (Atom) path: columns from the first entry, dates as timestamps
            response = s_stub.constructProtocol(ConstructProtocolRequest.newBuilder().setType("odata")
                .setUrl("http://127.0.0.1:" + feed.getPort() + FeedServer.V2_PATH).build());
            long v2 = response.getProtocolId();
            // The v2 path reports version "1.0".
            assertEquals("1.0", response.getVersionDetails().getDbmsVersionString());
            List<DataStream.Row> v2Rows = new ArrayList<>();
            List<TuplesMessage> v2Blocks = query(v2, 1, "People?$top=3");
            v2Blocks.forEach(b -> v2Rows.addAll(b.getData().getRowsList()));
            // In v2, column 2 is reported as a timestamp rather than a date.
            assertEquals(ProtobufMetadata.RemoteDataType.RDT_DBTIMESTAMP, v2Blocks.get(0).getMetadata().getColumnMetadata(2).getRemoteType());
            assertEquals(List.of("Ada", "Alan", "Grace"), v2Rows.stream().map(r -> r.getValues(1).getStr()).toList());
            assertEquals("New York", v2Rows.get(2).getValues(4).getStr());
            // The v2 timestamp is in microseconds since the epoch: the epoch day times
            // 86,400,000,000.
            assertEquals(java.time.LocalDate.of(1906, 12, 9).toEpochDay() * 86400_000_000L, v2Rows.get(2).getValues(2).getTs().getValue());
            s_stub.closeProtocol(CloseProtocolRequest.newBuilder().setProtocolId(v2).build());
        } finally {
            feed.stop();
        }
    }

    @Test
    void errorsBecomeStatuses() {
        // A new stub on the same channel with the wrong server password is refused before the
        // service runs, with status UNAUTHENTICATED.
        StatusRuntimeException wrongPassword = assertThrows(StatusRuntimeException.class, () ->
            ProtocolServiceGrpc.newBlockingStub(s_channel).withInterceptors(ExampleClient.auth("wrong"))
                .listProtocols(EmptyMessage.getDefaultInstance()));
        assertEquals(Status.Code.UNAUTHENTICATED, wrongPassword.getStatus().getCode());

        // The server password is right but the database password is wrong, so the database's login
        // error comes back with PostgreSQL's SQL state for an invalid password, 28P01.
        StatusRuntimeException badLogin = assertThrows(StatusRuntimeException.class, () ->
            s_stub.constructProtocol(ConstructProtocolRequest.newBuilder().setType("jdbc").setUrl(PG_URL)
                .putProperties("user", "protocol").putProperties("password", "wrong").build()));
        assertEquals("28P01", sqlState(badLogin));

        long id = connect(PG_URL);
        StatusRuntimeException badSql = assertThrows(StatusRuntimeException.class, () -> query(id, 1, "SELECT * FROM no_such_table"));
        // 42P01 is PostgreSQL's SQL state for an undefined table.
        assertEquals("42P01", sqlState(badSql));
        s_stub.closeProtocol(CloseProtocolRequest.newBuilder().setProtocolId(id).build());
        // Once a protocol is closed, calls that use its id fail with a status.
        assertThrows(StatusRuntimeException.class, () ->
            s_stub.getDialectProperties(ProtocolRequest.newBuilder().setProtocolId(id).build()));
    }

    /**
     * Reads the "sqlstate" trailer as ASCII; Metadata.get returns null when the trailer is absent,
     * which fails the equality checks above.
     */
    static String sqlState(StatusRuntimeException e) {
        return e.getTrailers().get(Metadata.Key.of("sqlstate", Metadata.ASCII_STRING_MARSHALLER));
    }

    @Test
    void healthServiceServes() {
        // Queries the standard gRPC health service for the protocol service's name. The call
        // carries the password like every other call.
        HealthCheckResponse health = HealthGrpc.newBlockingStub(s_channel).withInterceptors(ExampleClient.auth(PASSWORD))
            .check(HealthCheckRequest.newBuilder().setService(ProtocolServiceGrpc.SERVICE_NAME).build());
        assertEquals(HealthCheckResponse.ServingStatus.SERVING, health.getStatus());
    }
}
