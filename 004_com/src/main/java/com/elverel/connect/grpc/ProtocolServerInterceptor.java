/*
 * Intercepts each incoming call on the server it is registered with. When a system property
 * requires it, the interceptor rejects calls whose auth header does not match a password held in
 * another system property. It then copies a fixed set of request headers into gRPC Context keys
 * and hands the call on. Every key holds a string, which is empty when its header is absent.
 * GrpcProtocolService reads the local-request and query-timeout keys from this context during the
 * call.
 */
package com.elverel.connect.grpc;

import io.grpc.Context;
import io.grpc.Contexts;
import io.grpc.Grpc;
import io.grpc.Metadata;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.Status;

import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server interceptor that checks service credentials and reads and decodes Tableau headers into the call context
 */
public class ProtocolServerInterceptor implements ServerInterceptor {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProtocolServerInterceptor.class);

    /**
     * Keys ending in "-bin" must use the binary marshaller; getBinaryHeader then Base64-decodes
     * those bytes and reads them as UTF-8.
     */
    private static final Metadata.Key<byte[]> HEADER_USER_BIN = Metadata.Key.of("tableau-user-bin", Metadata.BINARY_BYTE_MARSHALLER);
    private static final Metadata.Key<String> HEADER_USER_LUID = Metadata.Key.of("tableau-user-luid", Metadata.ASCII_STRING_MARSHALLER);
    private static final Metadata.Key<byte[]> HEADER_SITE_BIN = Metadata.Key.of("tableau-site-bin", Metadata.BINARY_BYTE_MARSHALLER);
    private static final Metadata.Key<String> HEADER_SITE_LUID = Metadata.Key.of("tableau-site-luid", Metadata.ASCII_STRING_MARSHALLER);
    private static final Metadata.Key<String> HEADER_SESSION = Metadata.Key.of("tableau-session", Metadata.ASCII_STRING_MARSHALLER);
    private static final Metadata.Key<String> HEADER_REQUEST = Metadata.Key.of("tableau-request", Metadata.ASCII_STRING_MARSHALLER);
    private static final Metadata.Key<String> HEADER_AUTH = Metadata.Key.of("tableau-auth", Metadata.ASCII_STRING_MARSHALLER);
    private static final Metadata.Key<String> HEADER_LOCAL_REQUEST = Metadata.Key.of("tableau-local-request", Metadata.ASCII_STRING_MARSHALLER);
    private static final Metadata.Key<String> HEADER_QUERY_TIMEOUT_MS = Metadata.Key.of("tableau-jdbc-query-timeout-ms", Metadata.ASCII_STRING_MARSHALLER);
    private static final Metadata.Key<String> HEADER_TEST_STUB = Metadata.Key.of("tableau-test-stub", Metadata.ASCII_STRING_MARSHALLER);

    String getBinaryHeader(Metadata headers, Metadata.Key<byte[]> key) {
        // This is only called after containsKey succeeds; input that is not valid Base64 makes the
        // decoder throw IllegalArgumentException.
        byte[] decoded = Base64.getDecoder().decode(headers.get(key));
        return new String(decoded, StandardCharsets.UTF_8);
    }

    @Override
    public <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(ServerCall<ReqT, RespT> call,
                                                                 Metadata headers,
                                                                 ServerCallHandler<ReqT, RespT> next) {
        // The system properties are read on every call, so changing them takes effect for the next
        // call.
        if (requiresAuth() && !authenticated(headers)) {
            SocketAddress sourceAddress = call.getAttributes().get(Grpc.TRANSPORT_ATTR_REMOTE_ADDR);
            String sourceAddressString = sourceAddress == null ? "unknown" : sourceAddress.toString();
            LOGGER.warn("Failed authentication from {}.", sourceAddressString);

            // The call is closed here with empty trailers and the next handler is never invoked,
            // so no request reaches the service.
            call.close(Status.UNAUTHENTICATED.withDescription("Missing service credentials."),
                    new Metadata());
            // This is suitable since we never do anything with messages
            return new ServerCall.Listener<ReqT>() {
            };
        }

        // Every value starts as an empty string, so each Context key holds a string even when its
        // header is missing.
        String username = "";
        String site = "";
        String session = "";
        String request = "";
        String localRequest = "";
        String testStub = "";
        String userluid = "";
        String queryTimeoutMs = "";

        if (headers.containsKey(HEADER_USER_BIN)) {
            username = getBinaryHeader(headers, HEADER_USER_BIN);
        }
        if (headers.containsKey(HEADER_USER_LUID)) {
            userluid = headers.get(HEADER_USER_LUID);
        }
        if (headers.containsKey(HEADER_SITE_BIN)) {
            site = getBinaryHeader(headers, HEADER_SITE_BIN);
        }
        if (headers.containsKey(HEADER_SESSION)) {
            session = headers.get(HEADER_SESSION);
        }
        if (headers.containsKey(HEADER_REQUEST)) {
            request = headers.get(HEADER_REQUEST);
        }
        if (headers.containsKey(HEADER_LOCAL_REQUEST)) {
            localRequest = headers.get(HEADER_LOCAL_REQUEST);
        }
        if (headers.containsKey(HEADER_QUERY_TIMEOUT_MS)) {
            queryTimeoutMs = headers.get(HEADER_QUERY_TIMEOUT_MS);
        }
        if (headers.containsKey(HEADER_TEST_STUB)) {
            testStub = headers.get(HEADER_TEST_STUB);
        }

        // Context.withValues accepts at most four key-value pairs, so the eight values are
        // attached in two chained calls.
        Context context =
                Context.current().withValues(
                        CONTEXT_USER, username,
                                CONTEXT_SITE, site,
                                CONTEXT_SESSION, session,
                                CONTEXT_REQUEST, request)
                        .withValues(
                        CONTEXT_LOCAL_REQUEST, localRequest,
                                CONTEXT_TEST_STUB, testStub,
                                CONTEXT_USER_LUID, userluid,
                                CONTEXT_QUERY_TIMEOUT_MS, queryTimeoutMs);
        // Contexts.interceptCall attaches this context around the listener callbacks, so the
        // handler can read the values through Context.Key.get.
        return Contexts.interceptCall(context, call, headers, next);
    }

    private boolean requiresAuth() {
        // Boolean.valueOf gives true only for "true", in any letter case; an unset or other value
        // means no authentication check.
        return Boolean.valueOf(System.getProperty("tableau.auth.required"));
    }

    private boolean authenticated(Metadata headers) {
        // A missing property or a missing header becomes an empty string before the bytes are
        // compared.
        String password = Optional.ofNullable(System.getProperty("tableau.password")).orElse("");
        String auth = Optional.ofNullable(headers.get(HEADER_AUTH)).orElse("");
        return constantTimeAreEqual(
                password == null ? null : password.getBytes(StandardCharsets.UTF_8),
                auth == null ? null : auth.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A constant-time equality check for byte arrays to avoid potential timing attacks.
     */
    public static boolean constantTimeAreEqual(byte[] expected, byte[] actual) {
        // The same reference, including both arrays being null, counts as equal.
        if (expected == actual) {
            return true;
        }
        if (expected == null || actual == null) {
            return false;
        }
        // Arrays of different lengths return early; the loop runs only on arrays of equal length.
        if (expected.length != actual.length) {
            return false;
        }
        int nonEqual = 0;
        // Every byte is checked, whatever the position of the first difference. For {1,2} and
        // {1,3}, nonEqual becomes 0|(2^3)=1, so the result is false.
        for (int i = 0; i != expected.length; i++) {
            nonEqual |= (int) expected[i] ^ (int) actual[i];
        }
        return nonEqual == 0;
    }

    /**
     * The interceptor always stores Strings.
     */
    public final static Context.Key<String> CONTEXT_USER = Context.key("user");
    public final static Context.Key<String> CONTEXT_USER_LUID = Context.key("user-luid");
    public final static Context.Key<String> CONTEXT_SITE = Context.key("site");
    public final static Context.Key<String> CONTEXT_SESSION = Context.key("session");
    public final static Context.Key<String> CONTEXT_REQUEST = Context.key("request");
    /**
     * GrpcProtocolService reads this key and CONTEXT_QUERY_TIMEOUT_MS; outside an intercepted
     * call, get returns null.
     */
    public final static Context.Key<String> CONTEXT_LOCAL_REQUEST = Context.key("local-request");
    public final static Context.Key<String> CONTEXT_QUERY_TIMEOUT_MS = Context.key("query-timeout-ms");
    public final static Context.Key<String> CONTEXT_TEST_STUB = Context.key("test-stub");
}
