/*
 * Drives the gRPC protocol service end to end from a blocking stub, and every step after
 * constructProtocol carries the protocol id it returned. Queries go through the query helper,
 * which runs the query, fetches block by block until end of data, and closes it by job id. Inserts
 * go through a start call, one data block and an end call, with columns packed by the column
 * helper. An optional server password is attached as a header to every call by an interceptor.
 */
package com.elverel.connect;

import com.elverel.data.ProtobufResultSet;
import com.elverel.data.generated.DataStream;
import com.google.protobuf.ByteString;
import com.google.protobuf.TextFormat;
import com.vallalor.connect.generated.ProtocolServiceGrpc;
import com.vallalor.connect.generated.ProtocolServiceProtos.*;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Metadata;
import io.grpc.stub.MetadataUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's example: a small gRPC client of a running server. It connects to a database, creates
 * and fills a table through insert data, runs a query and fetches its blocks, reads metadata, keys
 * and names, and closes. Arguments: port, JDBC url, user, password[, server password]. With an OData
 * service root as url (and any user and password) it lists the entity sets and reads People.
 */
public class ExampleClient {
    public static void main(String[] args) throws Exception {
        // Opens a plaintext channel to localhost on the port in args[0].
        ManagedChannel channel = ManagedChannelBuilder.forAddress("localhost", Integer.parseInt(args[0])).usePlaintext().build();
        ProtocolServiceGrpc.ProtocolServiceBlockingStub stub = ProtocolServiceGrpc.newBlockingStub(channel);
        // A fifth argument adds the auth header; without it, calls carry no such header.
        if (args.length > 4) {
            stub = stub.withInterceptors(auth(args[4]));
        }
        try {
            // Any url starting with "http" takes the OData path, and the JDBC steps below are
            // skipped.
            if (args[1].startsWith("http")) {
                readFeed(stub, args[1]);
                return;
            }
            ConstructProtocolResponse connected = stub.constructProtocol(ConstructProtocolRequest.newBuilder().setType("jdbc")
                .setUrl(args[1]).putProperties("user", args[2]).putProperties("password", args[3]).build());
            long id = connected.getProtocolId();
            System.out.println("connected: " + TextFormat.printer().shortDebugString(connected));
            // Each query gets its own job id (1, 2, 3), which the query helper uses to close it.
            query(stub, id, 1, "DROP TABLE IF EXISTS example_city");
            query(stub, id, 2, "CREATE TABLE example_city (id bigint PRIMARY KEY, name varchar(40))");
            stub.startInsertData(StartInsertDataRequest.newBuilder().setProtocolId(id)
                .setQuery("INSERT INTO example_city (id, name) VALUES (?, ?)").build());
            // This is one block, number 0, of three rows. The name column holds a null in its
            // second row, marked by its null flag.
            stub.insertData(InsertDataRequest.newBuilder().setProtocolId(id).setBlockNumber(0).setNumRows(3)
                .addColumnData(column(1L, 2L, 3L)).addColumnData(column("Lyon", null, "Graz")).build());
            stub.endInsertData(EndInsertDataRequest.newBuilder().setProtocolId(id).build());
            for (TuplesMessage block : query(stub, id, 3, "SELECT id, name FROM example_city ORDER BY id")) {
                System.out.println("block: " + TextFormat.printer().shortDebugString(block));
            }
            System.out.println("table metadata: " + TextFormat.printer().shortDebugString(stub.readTableMetadata(
                ReadTableMetadataRequest.newBuilder().setProtocolId(id).setTable("example_city").build())));
            System.out.println("primary keys: " + TextFormat.printer().shortDebugString(stub.readKeys(
                ReadKeysRequest.newBuilder().setProtocolId(id).setTable("example_city").build()).getData()));
            // "example%" is a name pattern in which % matches any run of characters, so
            // example_city is listed.
            System.out.println("tables: " + TextFormat.printer().shortDebugString(stub.enumerateNames(
                EnumerateNamesRequest.newBuilder().setProtocolId(id).setNameType(EnumerateNamesRequest.NameType.TABLES)
                    .setTable("example%").build()).getData()));
            stub.closeProtocol(CloseProtocolRequest.newBuilder().setProtocolId(id).build());
            System.out.println("closed " + id);
        } finally {
            // shutdownNow runs even when a call throws, so the channel never outlives main.
            channel.shutdownNow();
        }
    }

    /** An OData service root: lists its entity sets and reads the People feed. */
    static void readFeed(ProtocolServiceGrpc.ProtocolServiceBlockingStub stub, String serviceRoot) {
        // No user or password properties are sent to the OData protocol.
        long id = stub.constructProtocol(ConstructProtocolRequest.newBuilder().setType("odata").setUrl(serviceRoot).build())
            .getProtocolId();
        System.out.println("entity sets: " + TextFormat.printer().shortDebugString(stub.enumerateNames(
            EnumerateNamesRequest.newBuilder().setProtocolId(id).setNameType(EnumerateNamesRequest.NameType.TABLES).build()).getData()));
        for (TuplesMessage block : query(stub, id, 1, "People")) {
            System.out.println("block: " + TextFormat.printer().shortDebugString(block));
        }
        stub.closeProtocol(CloseProtocolRequest.newBuilder().setProtocolId(id).build());
        System.out.println("closed " + id);
    }

    /** The host application's prefix of the server's properties and headers, as the code names it. */
    static final String HOST = ProtobufResultSet.PROP_BLOCK_CAPACITY.substring(0, ProtobufResultSet.PROP_BLOCK_CAPACITY.indexOf('.'));

    static io.grpc.ClientInterceptor auth(String password) {
        Metadata headers = new Metadata();
        // The header name is the prefix followed by "-auth", and its value is the password as
        // ASCII text.
        headers.put(Metadata.Key.of(HOST + "-auth", Metadata.ASCII_STRING_MARSHALLER), password);
        return MetadataUtils.newAttachHeadersInterceptor(headers);
    }

    /** Runs a query, fetches all its blocks and closes it. */
    static List<TuplesMessage> query(ProtocolServiceGrpc.ProtocolServiceBlockingStub stub, long id, long jobId,
                                     String sql, DataStream.Value... parameters) {
        stub.runQuery(QueryRequest.newBuilder().setProtocolId(id).setJobId(jobId).setQuery(sql)
            .setParameters(DataStream.Row.newBuilder().addAllValues(List.of(parameters))).build());
        List<TuplesMessage> blocks = new ArrayList<>();
        TuplesMessage tuples;
        do {
            // The block number is the count fetched so far, so blocks are requested as 0, 1, 2 and
            // so on. The last block, with endOfData set, is also kept in the list.
            tuples = stub.fetchResults(FetchRequest.newBuilder().setProtocolId(id).setBlockNumber(blocks.size()).build());
            blocks.add(tuples);
        } while (!tuples.getEndOfData());
        // Each query is closed by its job id after its final block.
        stub.closeQuery(CloseQueryRequest.newBuilder().setProtocolId(id).setJobId(jobId).build());
        return blocks;
    }

    /** A column in the insert buffer layout: magic, count, value bytes, null flags, values (longs, UTF-16LE strings). */
    static ByteString column(Object... values) {
        // Values go first into a 4096-byte scratch buffer in native order. More value bytes than
        // that throw BufferOverflowException.
        ByteBuffer data = ByteBuffer.allocate(4096).order(ByteOrder.nativeOrder());
        for (Object value : values) {
            // A long takes 8 bytes. A string takes a 4-byte byte length followed by its UTF-16LE
            // bytes. A null adds no value bytes.
            if (value instanceof Long) {
                data.putLong((Long) value);
            } else if (value instanceof String) {
                byte[] text = ((String) value).getBytes(StandardCharsets.UTF_16LE);
                data.putInt(text.length).put(text);
            }
        }
        data.flip();
        // The layout is a header of three ints (12 bytes), one flag byte per value, then the value
        // bytes. So column(1L, 2L, 3L) is 12 + 3 + 24 = 39 bytes, and column("Lyon", null, "Graz")
        // is 12 + 3 + (4 + 8) * 2 = 39.
        ByteBuffer buffer = ByteBuffer.allocate(12 + values.length + data.remaining()).order(ByteOrder.nativeOrder());
        buffer.putInt(0x74626C6F).putInt(values.length).putInt(data.remaining());
        for (Object value : values) {
            // Flag 1 marks a null and 0 a present value.
            buffer.put((byte) (value == null ? 1 : 0));
        }
        // The data buffer was flipped, so put copies exactly its value bytes. The final flip lets
        // copyFrom read from the start.
        buffer.put(data).flip();
        return ByteString.copyFrom(buffer);
    }
}
