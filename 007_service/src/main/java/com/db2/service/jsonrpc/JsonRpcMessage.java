package com.db2.service.jsonrpc;

import com.fasterxml.jackson.annotation.JsonInclude;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.NullNode;

/**
 * One JSON-RPC 2.0 message, read as a request and written as a response: a response carries
 * either {@code result} or {@code error}.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class JsonRpcMessage {

    public String jsonrpc;
    public Object id;
    public String method;
    public JsonNode params;
    public Object result;
    public ErrorObject error;

    /**
     * The error member of a response: a JSON-RPC error code and its message.
     */
    public static class ErrorObject {
        public int code;
        public String message;
    }

    public static JsonRpcMessage success(Object id, Object result) {
        JsonRpcMessage m = new JsonRpcMessage();
        m.jsonrpc = "2.0";
        m.id = id;
        m.result = result != null ? result : NullNode.getInstance();
        return m;
    }

    public static JsonRpcMessage error(Object id, int code, String message) {
        JsonRpcMessage m = new JsonRpcMessage();
        m.jsonrpc = "2.0";
        m.id = id;
        m.error = new ErrorObject();
        m.error.code = code;
        m.error.message = message;
        return m;
    }
}
