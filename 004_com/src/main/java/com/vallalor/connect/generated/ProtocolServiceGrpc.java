/*
 * Describes a sixteen-method RPC service to the gRPC runtime and gives both clients and servers
 * typed entry points to it. Each static getter builds one MethodDescriptor on first use and caches
 * it. A descriptor pairs the service-qualified method name with protobuf marshallers. The four
 * client stub styles, the AsyncService defaults, bindService and getServiceDescriptor all fetch
 * descriptors through these getters, so the process shares one instance per RPC. On the server
 * side, bindService wraps an AsyncService in one MethodHandlers per RPC, keyed by an integer id,
 * and the handler's switch routes each request back to the matching interface method. Every RPC is
 * unary, and nothing here enforces an order between calls.
 */
package com.vallalor.connect.generated;

import static io.grpc.MethodDescriptor.generateFullMethodName;

/**
 * Every descriptor cache below, and the service descriptor at the end, is guarded by one lock: the
 * monitor of this class. While one thread is building any descriptor for the first time, threads
 * building another one wait briefly. Once a value is published, its getter returns it without
 * locking.
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class ProtocolServiceGrpc {

  /**
   * Private and empty, so the class cannot be instantiated; callers use only the static getters,
   * stub factories and bindService, and all shared state lives in static volatile fields.
   */
  private ProtocolServiceGrpc() {}

  /**
   * Client and server must use the same value, because the server looks up a handler by the full
   * method name. generateFullMethodName forms that name from this value, a slash and the RPC name,
   * for example SERVICE_NAME + "/" + "FetchResults". Each RpcMethod annotation below repeats the
   * same concatenation by hand, so it has to stay in step with the builder calls.
   */
  public static final String SERVICE_NAME = "tableau.connect.ProtocolService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<ProtocolServiceProtos.ConstructProtocolRequest,
      ProtocolServiceProtos.ConstructProtocolResponse> getConstructProtocolMethod;

  /**
   * Returns the shared ConstructProtocol descriptor, building it on first use with double-checked
   * locking. It first reads the volatile cache without a lock; if that is null, it takes the class
   * lock, reads again and only then builds. The volatile write publishes a fully built descriptor,
   * so a thread that sees a non-null value also sees its name and marshallers. Each later getter
   * in this class repeats these steps for its own RPC and its own cache field.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ConstructProtocol",
      requestType = ProtocolServiceProtos.ConstructProtocolRequest.class,
      responseType = ProtocolServiceProtos.ConstructProtocolResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ProtocolServiceProtos.ConstructProtocolRequest,
      ProtocolServiceProtos.ConstructProtocolResponse> getConstructProtocolMethod() {
    // Copies the volatile field into a local, so the fast path costs one volatile read and the
    // method returns exactly the instance this thread observed instead of reading the field a
    // second time.
    io.grpc.MethodDescriptor<ProtocolServiceProtos.ConstructProtocolRequest, ProtocolServiceProtos.ConstructProtocolResponse> getConstructProtocolMethod;
    // A non-null value means an earlier call already published the descriptor, so this path
    // returns without taking any lock.
    if ((getConstructProtocolMethod = ProtocolServiceGrpc.getConstructProtocolMethod) == null) {
      // Only one thread at a time gets past this point; the others wait on the same class monitor
      // and then find the value the first thread stored.
      synchronized (ProtocolServiceGrpc.class) {
        // Second check under the lock: a thread that waited here sees the descriptor stored by the
        // thread that got in first. That keeps two different descriptor instances from ever being
        // handed out for this RPC.
        if ((getConstructProtocolMethod = ProtocolServiceGrpc.getConstructProtocolMethod) == null) {
          // The chained assignment stores the built descriptor in the volatile field and in the
          // local at once. UNARY means one request message and one response message per call. Both
          // marshallers are made from protobuf default instances, which act as parsing prototypes,
          // so messages travel in protobuf binary form. setSampledToLocalTracing(true) lets local
          // tracing sample these calls. The schema supplier looks up the proto method named
          // ConstructProtocol only when asked.
          ProtocolServiceGrpc.getConstructProtocolMethod = getConstructProtocolMethod =
              io.grpc.MethodDescriptor.<ProtocolServiceProtos.ConstructProtocolRequest, ProtocolServiceProtos.ConstructProtocolResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ConstructProtocol"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.ConstructProtocolRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.ConstructProtocolResponse.getDefaultInstance()))
              .setSchemaDescriptor(new ProtocolServiceMethodDescriptorSupplier("ConstructProtocol"))
              .build();
        }
      }
    }
    // Returns the cached instance, the same object on every call after the first build, so the
    // stubs, bindService and getServiceDescriptor all work with one descriptor for this RPC.
    return getConstructProtocolMethod;
  }

  /**
   * Cache for the CloseProtocol descriptor: null until its getter first runs, then set once under
   * the class lock and never replaced, since the only assignment sits behind the null check.
   */
  private static volatile io.grpc.MethodDescriptor<ProtocolServiceProtos.CloseProtocolRequest,
      ProtocolServiceProtos.EmptyMessage> getCloseProtocolMethod;

  /**
   * Builds the CloseProtocol descriptor lazily and under the lock, as getConstructProtocolMethod
   * does, mapping CloseProtocolRequest to EmptyMessage. Six RPCs in this service respond with
   * EmptyMessage: CloseProtocol, RunQuery, CloseQuery, StartInsertData, EndInsertData and
   * SetCapability. Their callers learn of success only from the call completing without an error
   * status.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "CloseProtocol",
      requestType = ProtocolServiceProtos.CloseProtocolRequest.class,
      responseType = ProtocolServiceProtos.EmptyMessage.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ProtocolServiceProtos.CloseProtocolRequest,
      ProtocolServiceProtos.EmptyMessage> getCloseProtocolMethod() {
    io.grpc.MethodDescriptor<ProtocolServiceProtos.CloseProtocolRequest, ProtocolServiceProtos.EmptyMessage> getCloseProtocolMethod;
    if ((getCloseProtocolMethod = ProtocolServiceGrpc.getCloseProtocolMethod) == null) {
      synchronized (ProtocolServiceGrpc.class) {
        if ((getCloseProtocolMethod = ProtocolServiceGrpc.getCloseProtocolMethod) == null) {
          ProtocolServiceGrpc.getCloseProtocolMethod = getCloseProtocolMethod =
              io.grpc.MethodDescriptor.<ProtocolServiceProtos.CloseProtocolRequest, ProtocolServiceProtos.EmptyMessage>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "CloseProtocol"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.CloseProtocolRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.EmptyMessage.getDefaultInstance()))
              .setSchemaDescriptor(new ProtocolServiceMethodDescriptorSupplier("CloseProtocol"))
              .build();
        }
      }
    }
    return getCloseProtocolMethod;
  }

  /**
   * Cache for the RunQuery descriptor, with the same null-until-first-use and set-once rule as the
   * other cache fields.
   */
  private static volatile io.grpc.MethodDescriptor<ProtocolServiceProtos.QueryRequest,
      ProtocolServiceProtos.EmptyMessage> getRunQueryMethod;

  /**
   * Lazy, locked construction for RunQuery, mapping QueryRequest to EmptyMessage. The annotation's
   * requestType and responseType must name the same classes as the builder's type arguments and
   * marshallers, because the annotation is read separately from the descriptor and nothing here
   * checks that the two agree.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "RunQuery",
      requestType = ProtocolServiceProtos.QueryRequest.class,
      responseType = ProtocolServiceProtos.EmptyMessage.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ProtocolServiceProtos.QueryRequest,
      ProtocolServiceProtos.EmptyMessage> getRunQueryMethod() {
    io.grpc.MethodDescriptor<ProtocolServiceProtos.QueryRequest, ProtocolServiceProtos.EmptyMessage> getRunQueryMethod;
    if ((getRunQueryMethod = ProtocolServiceGrpc.getRunQueryMethod) == null) {
      synchronized (ProtocolServiceGrpc.class) {
        if ((getRunQueryMethod = ProtocolServiceGrpc.getRunQueryMethod) == null) {
          ProtocolServiceGrpc.getRunQueryMethod = getRunQueryMethod =
              io.grpc.MethodDescriptor.<ProtocolServiceProtos.QueryRequest, ProtocolServiceProtos.EmptyMessage>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "RunQuery"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.QueryRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.EmptyMessage.getDefaultInstance()))
              .setSchemaDescriptor(new ProtocolServiceMethodDescriptorSupplier("RunQuery"))
              .build();
        }
      }
    }
    return getRunQueryMethod;
  }

  /**
   * Cache for the FetchResults descriptor; like every cache field here, it is read without a lock
   * and written only while the class monitor is held.
   */
  private static volatile io.grpc.MethodDescriptor<ProtocolServiceProtos.FetchRequest,
      ProtocolServiceProtos.TuplesMessage> getFetchResultsMethod;

  /**
   * Lazy, locked construction for FetchResults, mapping FetchRequest to TuplesMessage.
   * TuplesMessage is also the response of ReadKeys and EnumerateNames. Each of those descriptors
   * builds its own marshaller from the same TuplesMessage default instance, so all three parse
   * responses the same way.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "FetchResults",
      requestType = ProtocolServiceProtos.FetchRequest.class,
      responseType = ProtocolServiceProtos.TuplesMessage.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ProtocolServiceProtos.FetchRequest,
      ProtocolServiceProtos.TuplesMessage> getFetchResultsMethod() {
    io.grpc.MethodDescriptor<ProtocolServiceProtos.FetchRequest, ProtocolServiceProtos.TuplesMessage> getFetchResultsMethod;
    if ((getFetchResultsMethod = ProtocolServiceGrpc.getFetchResultsMethod) == null) {
      synchronized (ProtocolServiceGrpc.class) {
        if ((getFetchResultsMethod = ProtocolServiceGrpc.getFetchResultsMethod) == null) {
          ProtocolServiceGrpc.getFetchResultsMethod = getFetchResultsMethod =
              io.grpc.MethodDescriptor.<ProtocolServiceProtos.FetchRequest, ProtocolServiceProtos.TuplesMessage>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "FetchResults"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.FetchRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.TuplesMessage.getDefaultInstance()))
              .setSchemaDescriptor(new ProtocolServiceMethodDescriptorSupplier("FetchResults"))
              .build();
        }
      }
    }
    return getFetchResultsMethod;
  }

  /**
   * Cache for the CloseQuery descriptor, set once on first use under the class lock.
   */
  private static volatile io.grpc.MethodDescriptor<ProtocolServiceProtos.CloseQueryRequest,
      ProtocolServiceProtos.EmptyMessage> getCloseQueryMethod;

  /**
   * Lazy, locked construction for CloseQuery, mapping CloseQueryRequest to EmptyMessage. The
   * string passed to ProtocolServiceMethodDescriptorSupplier must equal the method name in the
   * proto service. If it did not, the supplier's lookup would return null instead of the proto
   * method.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "CloseQuery",
      requestType = ProtocolServiceProtos.CloseQueryRequest.class,
      responseType = ProtocolServiceProtos.EmptyMessage.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ProtocolServiceProtos.CloseQueryRequest,
      ProtocolServiceProtos.EmptyMessage> getCloseQueryMethod() {
    io.grpc.MethodDescriptor<ProtocolServiceProtos.CloseQueryRequest, ProtocolServiceProtos.EmptyMessage> getCloseQueryMethod;
    if ((getCloseQueryMethod = ProtocolServiceGrpc.getCloseQueryMethod) == null) {
      synchronized (ProtocolServiceGrpc.class) {
        if ((getCloseQueryMethod = ProtocolServiceGrpc.getCloseQueryMethod) == null) {
          ProtocolServiceGrpc.getCloseQueryMethod = getCloseQueryMethod =
              io.grpc.MethodDescriptor.<ProtocolServiceProtos.CloseQueryRequest, ProtocolServiceProtos.EmptyMessage>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "CloseQuery"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.CloseQueryRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.EmptyMessage.getDefaultInstance()))
              .setSchemaDescriptor(new ProtocolServiceMethodDescriptorSupplier("CloseQuery"))
              .build();
        }
      }
    }
    return getCloseQueryMethod;
  }

  /**
   * Cache for the ReadTableMetadata descriptor; its response type, MetadataMessage, comes from
   * another package rather than from ProtocolServiceProtos.
   */
  private static volatile io.grpc.MethodDescriptor<ProtocolServiceProtos.ReadTableMetadataRequest,
      com.elverel.data.generated.ProtobufMetadata.MetadataMessage> getReadTableMetadataMethod;

  /**
   * Lazy, locked construction for ReadTableMetadata, mapping ReadTableMetadataRequest to
   * MetadataMessage. Its response marshaller is built from MetadataMessage's default instance in
   * the other package, so a change to that message's definition changes what this RPC can decode.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ReadTableMetadata",
      requestType = ProtocolServiceProtos.ReadTableMetadataRequest.class,
      responseType = com.elverel.data.generated.ProtobufMetadata.MetadataMessage.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ProtocolServiceProtos.ReadTableMetadataRequest,
      com.elverel.data.generated.ProtobufMetadata.MetadataMessage> getReadTableMetadataMethod() {
    io.grpc.MethodDescriptor<ProtocolServiceProtos.ReadTableMetadataRequest, com.elverel.data.generated.ProtobufMetadata.MetadataMessage> getReadTableMetadataMethod;
    if ((getReadTableMetadataMethod = ProtocolServiceGrpc.getReadTableMetadataMethod) == null) {
      synchronized (ProtocolServiceGrpc.class) {
        if ((getReadTableMetadataMethod = ProtocolServiceGrpc.getReadTableMetadataMethod) == null) {
          ProtocolServiceGrpc.getReadTableMetadataMethod = getReadTableMetadataMethod =
              io.grpc.MethodDescriptor.<ProtocolServiceProtos.ReadTableMetadataRequest, com.elverel.data.generated.ProtobufMetadata.MetadataMessage>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ReadTableMetadata"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.ReadTableMetadataRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.elverel.data.generated.ProtobufMetadata.MetadataMessage.getDefaultInstance()))
              .setSchemaDescriptor(new ProtocolServiceMethodDescriptorSupplier("ReadTableMetadata"))
              .build();
        }
      }
    }
    return getReadTableMetadataMethod;
  }

  /**
   * Cache for the ReadQueryMetadata descriptor, set once on first use under the class lock.
   */
  private static volatile io.grpc.MethodDescriptor<ProtocolServiceProtos.ReadQueryMetadataRequest,
      com.elverel.data.generated.ProtobufMetadata.MetadataMessage> getReadQueryMetadataMethod;

  /**
   * Lazy, locked construction for ReadQueryMetadata. It shares its MetadataMessage response type
   * with ReadTableMetadata but has its own request type, ReadQueryMetadataRequest, and its own
   * full method name. The two RPCs are therefore routed separately even though they answer with
   * the same message.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ReadQueryMetadata",
      requestType = ProtocolServiceProtos.ReadQueryMetadataRequest.class,
      responseType = com.elverel.data.generated.ProtobufMetadata.MetadataMessage.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ProtocolServiceProtos.ReadQueryMetadataRequest,
      com.elverel.data.generated.ProtobufMetadata.MetadataMessage> getReadQueryMetadataMethod() {
    io.grpc.MethodDescriptor<ProtocolServiceProtos.ReadQueryMetadataRequest, com.elverel.data.generated.ProtobufMetadata.MetadataMessage> getReadQueryMetadataMethod;
    if ((getReadQueryMetadataMethod = ProtocolServiceGrpc.getReadQueryMetadataMethod) == null) {
      synchronized (ProtocolServiceGrpc.class) {
        if ((getReadQueryMetadataMethod = ProtocolServiceGrpc.getReadQueryMetadataMethod) == null) {
          ProtocolServiceGrpc.getReadQueryMetadataMethod = getReadQueryMetadataMethod =
              io.grpc.MethodDescriptor.<ProtocolServiceProtos.ReadQueryMetadataRequest, com.elverel.data.generated.ProtobufMetadata.MetadataMessage>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ReadQueryMetadata"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.ReadQueryMetadataRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.elverel.data.generated.ProtobufMetadata.MetadataMessage.getDefaultInstance()))
              .setSchemaDescriptor(new ProtocolServiceMethodDescriptorSupplier("ReadQueryMetadata"))
              .build();
        }
      }
    }
    return getReadQueryMetadataMethod;
  }

  /**
   * Cache for the ReadKeys descriptor, set once on first use under the class lock.
   */
  private static volatile io.grpc.MethodDescriptor<ProtocolServiceProtos.ReadKeysRequest,
      ProtocolServiceProtos.TuplesMessage> getReadKeysMethod;

  /**
   * Lazy, locked construction for ReadKeys, mapping ReadKeysRequest to TuplesMessage. The full
   * method name is SERVICE_NAME, a slash and ReadKeys, and it matches the annotation's
   * fullMethodName built from the same parts.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ReadKeys",
      requestType = ProtocolServiceProtos.ReadKeysRequest.class,
      responseType = ProtocolServiceProtos.TuplesMessage.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ProtocolServiceProtos.ReadKeysRequest,
      ProtocolServiceProtos.TuplesMessage> getReadKeysMethod() {
    io.grpc.MethodDescriptor<ProtocolServiceProtos.ReadKeysRequest, ProtocolServiceProtos.TuplesMessage> getReadKeysMethod;
    if ((getReadKeysMethod = ProtocolServiceGrpc.getReadKeysMethod) == null) {
      synchronized (ProtocolServiceGrpc.class) {
        if ((getReadKeysMethod = ProtocolServiceGrpc.getReadKeysMethod) == null) {
          ProtocolServiceGrpc.getReadKeysMethod = getReadKeysMethod =
              io.grpc.MethodDescriptor.<ProtocolServiceProtos.ReadKeysRequest, ProtocolServiceProtos.TuplesMessage>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ReadKeys"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.ReadKeysRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.TuplesMessage.getDefaultInstance()))
              .setSchemaDescriptor(new ProtocolServiceMethodDescriptorSupplier("ReadKeys"))
              .build();
        }
      }
    }
    return getReadKeysMethod;
  }

  /**
   * Cache for the EnumerateNames descriptor, set once on first use under the class lock.
   */
  private static volatile io.grpc.MethodDescriptor<ProtocolServiceProtos.EnumerateNamesRequest,
      ProtocolServiceProtos.TuplesMessage> getEnumerateNamesMethod;

  /**
   * Lazy, locked construction for EnumerateNames, mapping EnumerateNamesRequest to TuplesMessage,
   * the third RPC here with that response type.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "EnumerateNames",
      requestType = ProtocolServiceProtos.EnumerateNamesRequest.class,
      responseType = ProtocolServiceProtos.TuplesMessage.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ProtocolServiceProtos.EnumerateNamesRequest,
      ProtocolServiceProtos.TuplesMessage> getEnumerateNamesMethod() {
    io.grpc.MethodDescriptor<ProtocolServiceProtos.EnumerateNamesRequest, ProtocolServiceProtos.TuplesMessage> getEnumerateNamesMethod;
    if ((getEnumerateNamesMethod = ProtocolServiceGrpc.getEnumerateNamesMethod) == null) {
      synchronized (ProtocolServiceGrpc.class) {
        if ((getEnumerateNamesMethod = ProtocolServiceGrpc.getEnumerateNamesMethod) == null) {
          ProtocolServiceGrpc.getEnumerateNamesMethod = getEnumerateNamesMethod =
              io.grpc.MethodDescriptor.<ProtocolServiceProtos.EnumerateNamesRequest, ProtocolServiceProtos.TuplesMessage>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "EnumerateNames"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.EnumerateNamesRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.TuplesMessage.getDefaultInstance()))
              .setSchemaDescriptor(new ProtocolServiceMethodDescriptorSupplier("EnumerateNames"))
              .build();
        }
      }
    }
    return getEnumerateNamesMethod;
  }

  /**
   * Cache for the IsConnected descriptor, set once on first use under the class lock.
   */
  private static volatile io.grpc.MethodDescriptor<ProtocolServiceProtos.ConnectionCheckRequest,
      ProtocolServiceProtos.ConnectionCheckResponse> getIsConnectedMethod;

  /**
   * Lazy, locked construction for IsConnected, which is the only RPC that uses the
   * ConnectionCheckRequest and ConnectionCheckResponse pair. Like all the others it is unary, so a
   * check is a single request answered by a single response.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "IsConnected",
      requestType = ProtocolServiceProtos.ConnectionCheckRequest.class,
      responseType = ProtocolServiceProtos.ConnectionCheckResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ProtocolServiceProtos.ConnectionCheckRequest,
      ProtocolServiceProtos.ConnectionCheckResponse> getIsConnectedMethod() {
    io.grpc.MethodDescriptor<ProtocolServiceProtos.ConnectionCheckRequest, ProtocolServiceProtos.ConnectionCheckResponse> getIsConnectedMethod;
    if ((getIsConnectedMethod = ProtocolServiceGrpc.getIsConnectedMethod) == null) {
      synchronized (ProtocolServiceGrpc.class) {
        if ((getIsConnectedMethod = ProtocolServiceGrpc.getIsConnectedMethod) == null) {
          ProtocolServiceGrpc.getIsConnectedMethod = getIsConnectedMethod =
              io.grpc.MethodDescriptor.<ProtocolServiceProtos.ConnectionCheckRequest, ProtocolServiceProtos.ConnectionCheckResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "IsConnected"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.ConnectionCheckRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.ConnectionCheckResponse.getDefaultInstance()))
              .setSchemaDescriptor(new ProtocolServiceMethodDescriptorSupplier("IsConnected"))
              .build();
        }
      }
    }
    return getIsConnectedMethod;
  }

  /**
   * Cache for the ListProtocols descriptor, set once on first use under the class lock.
   */
  private static volatile io.grpc.MethodDescriptor<ProtocolServiceProtos.EmptyMessage,
      ProtocolServiceProtos.ListProtocolsResponse> getListProtocolsMethod;

  /**
   * Lazy, locked construction for ListProtocols. It is the only RPC whose request type is
   * EmptyMessage, so callers pass a message with no fields set, and the server answers with
   * ListProtocolsResponse.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ListProtocols",
      requestType = ProtocolServiceProtos.EmptyMessage.class,
      responseType = ProtocolServiceProtos.ListProtocolsResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ProtocolServiceProtos.EmptyMessage,
      ProtocolServiceProtos.ListProtocolsResponse> getListProtocolsMethod() {
    io.grpc.MethodDescriptor<ProtocolServiceProtos.EmptyMessage, ProtocolServiceProtos.ListProtocolsResponse> getListProtocolsMethod;
    if ((getListProtocolsMethod = ProtocolServiceGrpc.getListProtocolsMethod) == null) {
      synchronized (ProtocolServiceGrpc.class) {
        if ((getListProtocolsMethod = ProtocolServiceGrpc.getListProtocolsMethod) == null) {
          ProtocolServiceGrpc.getListProtocolsMethod = getListProtocolsMethod =
              io.grpc.MethodDescriptor.<ProtocolServiceProtos.EmptyMessage, ProtocolServiceProtos.ListProtocolsResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ListProtocols"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.EmptyMessage.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.ListProtocolsResponse.getDefaultInstance()))
              .setSchemaDescriptor(new ProtocolServiceMethodDescriptorSupplier("ListProtocols"))
              .build();
        }
      }
    }
    return getListProtocolsMethod;
  }

  /**
   * Cache for the StartInsertData descriptor, set once on first use under the class lock.
   */
  private static volatile io.grpc.MethodDescriptor<ProtocolServiceProtos.StartInsertDataRequest,
      ProtocolServiceProtos.EmptyMessage> getStartInsertDataMethod;

  /**
   * Lazy, locked construction for StartInsertData, mapping StartInsertDataRequest to EmptyMessage.
   * Each insertion step is its own unary RPC, and nothing in this class ties StartInsertData,
   * InsertData and EndInsertData together or checks the order in which they are called.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "StartInsertData",
      requestType = ProtocolServiceProtos.StartInsertDataRequest.class,
      responseType = ProtocolServiceProtos.EmptyMessage.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ProtocolServiceProtos.StartInsertDataRequest,
      ProtocolServiceProtos.EmptyMessage> getStartInsertDataMethod() {
    io.grpc.MethodDescriptor<ProtocolServiceProtos.StartInsertDataRequest, ProtocolServiceProtos.EmptyMessage> getStartInsertDataMethod;
    if ((getStartInsertDataMethod = ProtocolServiceGrpc.getStartInsertDataMethod) == null) {
      synchronized (ProtocolServiceGrpc.class) {
        if ((getStartInsertDataMethod = ProtocolServiceGrpc.getStartInsertDataMethod) == null) {
          ProtocolServiceGrpc.getStartInsertDataMethod = getStartInsertDataMethod =
              io.grpc.MethodDescriptor.<ProtocolServiceProtos.StartInsertDataRequest, ProtocolServiceProtos.EmptyMessage>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "StartInsertData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.StartInsertDataRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.EmptyMessage.getDefaultInstance()))
              .setSchemaDescriptor(new ProtocolServiceMethodDescriptorSupplier("StartInsertData"))
              .build();
        }
      }
    }
    return getStartInsertDataMethod;
  }

  /**
   * Cache for the InsertData descriptor, set once on first use under the class lock.
   */
  private static volatile io.grpc.MethodDescriptor<ProtocolServiceProtos.InsertDataRequest,
      ProtocolServiceProtos.InsertDataResponse> getInsertDataMethod;

  /**
   * Lazy, locked construction for InsertData. Of the three insertion RPCs it is the only one that
   * answers with a message other than EmptyMessage, namely InsertDataResponse.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "InsertData",
      requestType = ProtocolServiceProtos.InsertDataRequest.class,
      responseType = ProtocolServiceProtos.InsertDataResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ProtocolServiceProtos.InsertDataRequest,
      ProtocolServiceProtos.InsertDataResponse> getInsertDataMethod() {
    io.grpc.MethodDescriptor<ProtocolServiceProtos.InsertDataRequest, ProtocolServiceProtos.InsertDataResponse> getInsertDataMethod;
    if ((getInsertDataMethod = ProtocolServiceGrpc.getInsertDataMethod) == null) {
      synchronized (ProtocolServiceGrpc.class) {
        if ((getInsertDataMethod = ProtocolServiceGrpc.getInsertDataMethod) == null) {
          ProtocolServiceGrpc.getInsertDataMethod = getInsertDataMethod =
              io.grpc.MethodDescriptor.<ProtocolServiceProtos.InsertDataRequest, ProtocolServiceProtos.InsertDataResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "InsertData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.InsertDataRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.InsertDataResponse.getDefaultInstance()))
              .setSchemaDescriptor(new ProtocolServiceMethodDescriptorSupplier("InsertData"))
              .build();
        }
      }
    }
    return getInsertDataMethod;
  }

  /**
   * Cache for the EndInsertData descriptor, set once on first use under the class lock.
   */
  private static volatile io.grpc.MethodDescriptor<ProtocolServiceProtos.EndInsertDataRequest,
      ProtocolServiceProtos.EmptyMessage> getEndInsertDataMethod;

  /**
   * Lazy, locked construction for EndInsertData, mapping EndInsertDataRequest to EmptyMessage.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "EndInsertData",
      requestType = ProtocolServiceProtos.EndInsertDataRequest.class,
      responseType = ProtocolServiceProtos.EmptyMessage.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ProtocolServiceProtos.EndInsertDataRequest,
      ProtocolServiceProtos.EmptyMessage> getEndInsertDataMethod() {
    io.grpc.MethodDescriptor<ProtocolServiceProtos.EndInsertDataRequest, ProtocolServiceProtos.EmptyMessage> getEndInsertDataMethod;
    if ((getEndInsertDataMethod = ProtocolServiceGrpc.getEndInsertDataMethod) == null) {
      synchronized (ProtocolServiceGrpc.class) {
        if ((getEndInsertDataMethod = ProtocolServiceGrpc.getEndInsertDataMethod) == null) {
          ProtocolServiceGrpc.getEndInsertDataMethod = getEndInsertDataMethod =
              io.grpc.MethodDescriptor.<ProtocolServiceProtos.EndInsertDataRequest, ProtocolServiceProtos.EmptyMessage>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "EndInsertData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.EndInsertDataRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.EmptyMessage.getDefaultInstance()))
              .setSchemaDescriptor(new ProtocolServiceMethodDescriptorSupplier("EndInsertData"))
              .build();
        }
      }
    }
    return getEndInsertDataMethod;
  }

  /**
   * Cache for the GetDialectProperties descriptor; its Java name doubles the prefix because the
   * RPC's own name already begins with Get.
   */
  private static volatile io.grpc.MethodDescriptor<ProtocolServiceProtos.ProtocolRequest,
      ProtocolServiceProtos.GetDialectPropertiesResponse> getGetDialectPropertiesMethod;

  /**
   * Lazy, locked construction for GetDialectProperties. It takes the general ProtocolRequest type
   * rather than a request message named after the RPC, and answers with
   * GetDialectPropertiesResponse.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetDialectProperties",
      requestType = ProtocolServiceProtos.ProtocolRequest.class,
      responseType = ProtocolServiceProtos.GetDialectPropertiesResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ProtocolServiceProtos.ProtocolRequest,
      ProtocolServiceProtos.GetDialectPropertiesResponse> getGetDialectPropertiesMethod() {
    io.grpc.MethodDescriptor<ProtocolServiceProtos.ProtocolRequest, ProtocolServiceProtos.GetDialectPropertiesResponse> getGetDialectPropertiesMethod;
    if ((getGetDialectPropertiesMethod = ProtocolServiceGrpc.getGetDialectPropertiesMethod) == null) {
      synchronized (ProtocolServiceGrpc.class) {
        if ((getGetDialectPropertiesMethod = ProtocolServiceGrpc.getGetDialectPropertiesMethod) == null) {
          ProtocolServiceGrpc.getGetDialectPropertiesMethod = getGetDialectPropertiesMethod =
              io.grpc.MethodDescriptor.<ProtocolServiceProtos.ProtocolRequest, ProtocolServiceProtos.GetDialectPropertiesResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetDialectProperties"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.ProtocolRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.GetDialectPropertiesResponse.getDefaultInstance()))
              .setSchemaDescriptor(new ProtocolServiceMethodDescriptorSupplier("GetDialectProperties"))
              .build();
        }
      }
    }
    return getGetDialectPropertiesMethod;
  }

  /**
   * Cache for the SetCapability descriptor, the last of the sixteen cache fields.
   */
  private static volatile io.grpc.MethodDescriptor<ProtocolServiceProtos.SetCapabilityRequest,
      ProtocolServiceProtos.EmptyMessage> getSetCapabilityMethod;

  /**
   * Lazy, locked construction for SetCapability, mapping SetCapabilityRequest to EmptyMessage.
   * getServiceDescriptor adds this descriptor last, just as bindService registers it last.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SetCapability",
      requestType = ProtocolServiceProtos.SetCapabilityRequest.class,
      responseType = ProtocolServiceProtos.EmptyMessage.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ProtocolServiceProtos.SetCapabilityRequest,
      ProtocolServiceProtos.EmptyMessage> getSetCapabilityMethod() {
    io.grpc.MethodDescriptor<ProtocolServiceProtos.SetCapabilityRequest, ProtocolServiceProtos.EmptyMessage> getSetCapabilityMethod;
    if ((getSetCapabilityMethod = ProtocolServiceGrpc.getSetCapabilityMethod) == null) {
      synchronized (ProtocolServiceGrpc.class) {
        if ((getSetCapabilityMethod = ProtocolServiceGrpc.getSetCapabilityMethod) == null) {
          ProtocolServiceGrpc.getSetCapabilityMethod = getSetCapabilityMethod =
              io.grpc.MethodDescriptor.<ProtocolServiceProtos.SetCapabilityRequest, ProtocolServiceProtos.EmptyMessage>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SetCapability"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.SetCapabilityRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ProtocolServiceProtos.EmptyMessage.getDefaultInstance()))
              .setSchemaDescriptor(new ProtocolServiceMethodDescriptorSupplier("SetCapability"))
              .build();
        }
      }
    }
    return getSetCapabilityMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static ProtocolServiceStub newStub(io.grpc.Channel channel) {
    // An anonymous factory lets the library create the stub even though its constructor is
    // private. The library calls the factory with a channel and a starting CallOptions; the
    // factory keeps no state of its own.
    io.grpc.stub.AbstractStub.StubFactory<ProtocolServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ProtocolServiceStub>() {
        @java.lang.Override
        public ProtocolServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ProtocolServiceStub(channel, callOptions);
        }
      };
    // Passes the factory to the library helper, which creates the stub with default call options.
    // Deadlines, executors and similar settings are added afterwards through the stub's with...
    // methods, and each of those produces a fresh stub through build().
    return ProtocolServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static ProtocolServiceBlockingV2Stub newBlockingV2Stub(
      io.grpc.Channel channel) {
    // Same factory pattern for the V2 blocking stub, whose calls declare and throw the checked
    // StatusException when the call ends with a non-OK status.
    io.grpc.stub.AbstractStub.StubFactory<ProtocolServiceBlockingV2Stub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ProtocolServiceBlockingV2Stub>() {
        @java.lang.Override
        public ProtocolServiceBlockingV2Stub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ProtocolServiceBlockingV2Stub(channel, callOptions);
        }
      };
    return ProtocolServiceBlockingV2Stub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static ProtocolServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern for the older blocking stub, whose calls report a non-OK status as the
    // unchecked StatusRuntimeException instead.
    io.grpc.stub.AbstractStub.StubFactory<ProtocolServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ProtocolServiceBlockingStub>() {
        @java.lang.Override
        public ProtocolServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ProtocolServiceBlockingStub(channel, callOptions);
        }
      };
    return ProtocolServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static ProtocolServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same factory pattern for the future stub, whose calls return a ListenableFuture at once
    // instead of blocking the caller.
    io.grpc.stub.AbstractStub.StubFactory<ProtocolServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ProtocolServiceFutureStub>() {
        @java.lang.Override
        public ProtocolServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ProtocolServiceFutureStub(channel, callOptions);
        }
      };
    return ProtocolServiceFutureStub.newStub(factory, channel);
  }

  /**
   * Server-side contract with one default method per RPC. Each default fails the call with
   * UNIMPLEMENTED status through asyncUnimplementedUnaryCall, so an implementation overrides only
   * the RPCs it supports. An override must end each call by calling responseObserver.onNext once
   * and then onCompleted, or by calling onError, because every RPC here is unary and the call
   * stays open until then.
   */
  public interface AsyncService {

    /**
     * 
     *               ProtocolService Setup
     * 
     */
    default void constructProtocol(ProtocolServiceProtos.ConstructProtocolRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.ConstructProtocolResponse> responseObserver) {
      // Passes this RPC's own descriptor so that the UNIMPLEMENTED status names the full method;
      // the request argument is not read.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getConstructProtocolMethod(), responseObserver);
    }

    default void closeProtocol(ProtocolServiceProtos.CloseProtocolRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.EmptyMessage> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCloseProtocolMethod(), responseObserver);
    }

    default void runQuery(ProtocolServiceProtos.QueryRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.EmptyMessage> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getRunQueryMethod(), responseObserver);
    }

    default void fetchResults(ProtocolServiceProtos.FetchRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.TuplesMessage> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getFetchResultsMethod(), responseObserver);
    }

    default void closeQuery(ProtocolServiceProtos.CloseQueryRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.EmptyMessage> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCloseQueryMethod(), responseObserver);
    }

    /**
     * 
     *               Metadata.
     * 
     */
    default void readTableMetadata(ProtocolServiceProtos.ReadTableMetadataRequest request,
        io.grpc.stub.StreamObserver<com.elverel.data.generated.ProtobufMetadata.MetadataMessage> responseObserver) {
      // Answers with MetadataMessage from the other package, the same response type that
      // readQueryMetadata uses.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getReadTableMetadataMethod(), responseObserver);
    }

    default void readQueryMetadata(ProtocolServiceProtos.ReadQueryMetadataRequest request,
        io.grpc.stub.StreamObserver<com.elverel.data.generated.ProtobufMetadata.MetadataMessage> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getReadQueryMetadataMethod(), responseObserver);
    }

    /**
     * Answers with TuplesMessage, as fetchResults and enumerateNames do.
     */
    default void readKeys(ProtocolServiceProtos.ReadKeysRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.TuplesMessage> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getReadKeysMethod(), responseObserver);
    }

    default void enumerateNames(ProtocolServiceProtos.EnumerateNamesRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.TuplesMessage> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getEnumerateNamesMethod(), responseObserver);
    }

    /**
     * The default fails with UNIMPLEMENTED, so a client calling isConnected on a server that has
     * not overridden it gets an error status rather than a ConnectionCheckResponse.
     */
    default void isConnected(ProtocolServiceProtos.ConnectionCheckRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.ConnectionCheckResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getIsConnectedMethod(), responseObserver);
    }

    /**
     * Receives EmptyMessage as its request, the only method in this interface that does.
     */
    default void listProtocols(ProtocolServiceProtos.EmptyMessage request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.ListProtocolsResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getListProtocolsMethod(), responseObserver);
    }

    /**
     * 
     *               Data Insertion.
     * 
     */
    default void startInsertData(ProtocolServiceProtos.StartInsertDataRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.EmptyMessage> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getStartInsertDataMethod(), responseObserver);
    }

    /**
     * Of the insertion methods, the only one whose observer carries InsertDataResponse instead of
     * EmptyMessage.
     */
    default void insertData(ProtocolServiceProtos.InsertDataRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.InsertDataResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getInsertDataMethod(), responseObserver);
    }

    /**
     * 
     *               End inserting data.
     * 
     */
    default void endInsertData(ProtocolServiceProtos.EndInsertDataRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.EmptyMessage> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getEndInsertDataMethod(), responseObserver);
    }

    /**
     * Receives the general ProtocolRequest type instead of a request type named after this method.
     */
    default void getDialectProperties(ProtocolServiceProtos.ProtocolRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.GetDialectPropertiesResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetDialectPropertiesMethod(), responseObserver);
    }

    default void setCapability(ProtocolServiceProtos.SetCapabilityRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.EmptyMessage> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSetCapabilityMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service ProtocolService.
   */
  public static abstract class ProtocolServiceImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Final, so subclasses cannot change how they are bound. Every subclass is registered through
     * the static bindService below, which routes each RPC to whichever interface method the
     * subclass overrides or to the UNIMPLEMENTED default.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return ProtocolServiceGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service ProtocolService.
   */
  public static final class ProtocolServiceStub
      extends io.grpc.stub.AbstractAsyncStub<ProtocolServiceStub> {
    /**
     * Private: instances come only from newStub's factory or from build(), so every stub is tied
     * to a channel and a set of call options.
     */
    private ProtocolServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * The library calls this when a with... method derives a copy with changed call options.
     * Returning the concrete type keeps those methods returning ProtocolServiceStub, so chained
     * configuration keeps the RPC methods available.
     */
    @java.lang.Override
    protected ProtocolServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ProtocolServiceStub(channel, callOptions);
    }

    /**
     * 
     *               ProtocolService Setup
     * 
     */
    public void constructProtocol(ProtocolServiceProtos.ConstructProtocolRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.ConstructProtocolResponse> responseObserver) {
      // Starts the call and returns at once. newCall makes a fresh ClientCall with this stub's
      // options on each invocation, so one stub can run many calls concurrently. asyncUnaryCall
      // sends the single request and later delivers the response, or the error status, to
      // responseObserver.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getConstructProtocolMethod(), getCallOptions()), request, responseObserver);
    }

    public void closeProtocol(ProtocolServiceProtos.CloseProtocolRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.EmptyMessage> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCloseProtocolMethod(), getCallOptions()), request, responseObserver);
    }

    public void runQuery(ProtocolServiceProtos.QueryRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.EmptyMessage> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getRunQueryMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Same non-blocking pattern: the TuplesMessage reaches responseObserver.onNext once and is
     * followed by onCompleted; a failure calls onError instead.
     */
    public void fetchResults(ProtocolServiceProtos.FetchRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.TuplesMessage> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getFetchResultsMethod(), getCallOptions()), request, responseObserver);
    }

    public void closeQuery(ProtocolServiceProtos.CloseQueryRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.EmptyMessage> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCloseQueryMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * 
     *               Metadata.
     * 
     */
    public void readTableMetadata(ProtocolServiceProtos.ReadTableMetadataRequest request,
        io.grpc.stub.StreamObserver<com.elverel.data.generated.ProtobufMetadata.MetadataMessage> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getReadTableMetadataMethod(), getCallOptions()), request, responseObserver);
    }

    public void readQueryMetadata(ProtocolServiceProtos.ReadQueryMetadataRequest request,
        io.grpc.stub.StreamObserver<com.elverel.data.generated.ProtobufMetadata.MetadataMessage> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getReadQueryMetadataMethod(), getCallOptions()), request, responseObserver);
    }

    public void readKeys(ProtocolServiceProtos.ReadKeysRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.TuplesMessage> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getReadKeysMethod(), getCallOptions()), request, responseObserver);
    }

    public void enumerateNames(ProtocolServiceProtos.EnumerateNamesRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.TuplesMessage> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getEnumerateNamesMethod(), getCallOptions()), request, responseObserver);
    }

    public void isConnected(ProtocolServiceProtos.ConnectionCheckRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.ConnectionCheckResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getIsConnectedMethod(), getCallOptions()), request, responseObserver);
    }

    public void listProtocols(ProtocolServiceProtos.EmptyMessage request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.ListProtocolsResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getListProtocolsMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * 
     *               Data Insertion.
     * 
     */
    public void startInsertData(ProtocolServiceProtos.StartInsertDataRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.EmptyMessage> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getStartInsertDataMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * The observer here receives InsertDataResponse, the only insertion response that is not
     * EmptyMessage.
     */
    public void insertData(ProtocolServiceProtos.InsertDataRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.InsertDataResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getInsertDataMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * 
     *               End inserting data.
     * 
     */
    public void endInsertData(ProtocolServiceProtos.EndInsertDataRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.EmptyMessage> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getEndInsertDataMethod(), getCallOptions()), request, responseObserver);
    }

    public void getDialectProperties(ProtocolServiceProtos.ProtocolRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.GetDialectPropertiesResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetDialectPropertiesMethod(), getCallOptions()), request, responseObserver);
    }

    public void setCapability(ProtocolServiceProtos.SetCapabilityRequest request,
        io.grpc.stub.StreamObserver<ProtocolServiceProtos.EmptyMessage> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSetCapabilityMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service ProtocolService.
   */
  public static final class ProtocolServiceBlockingV2Stub
      extends io.grpc.stub.AbstractBlockingStub<ProtocolServiceBlockingV2Stub> {
    /**
     * Private; created only through newBlockingV2Stub's factory or build().
     */
    private ProtocolServiceBlockingV2Stub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Lets the library's with... methods return a ProtocolServiceBlockingV2Stub carrying the new
     * call options.
     */
    @java.lang.Override
    protected ProtocolServiceBlockingV2Stub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ProtocolServiceBlockingV2Stub(channel, callOptions);
    }

    /**
     * 
     *               ProtocolService Setup
     * 
     */
    public ProtocolServiceProtos.ConstructProtocolResponse constructProtocol(ProtocolServiceProtos.ConstructProtocolRequest request) throws io.grpc.StatusException {
      // Blocks the calling thread until the server answers. A non-OK status is thrown as the
      // checked StatusException, which the caller has to catch or declare; a deadline set through
      // call options bounds how long the wait lasts.
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getConstructProtocolMethod(), getCallOptions(), request);
    }

    public ProtocolServiceProtos.EmptyMessage closeProtocol(ProtocolServiceProtos.CloseProtocolRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getCloseProtocolMethod(), getCallOptions(), request);
    }

    public ProtocolServiceProtos.EmptyMessage runQuery(ProtocolServiceProtos.QueryRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getRunQueryMethod(), getCallOptions(), request);
    }

    /**
     * Returns the TuplesMessage directly once the call completes, or throws StatusException if the
     * call fails.
     */
    public ProtocolServiceProtos.TuplesMessage fetchResults(ProtocolServiceProtos.FetchRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getFetchResultsMethod(), getCallOptions(), request);
    }

    public ProtocolServiceProtos.EmptyMessage closeQuery(ProtocolServiceProtos.CloseQueryRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getCloseQueryMethod(), getCallOptions(), request);
    }

    /**
     * 
     *               Metadata.
     * 
     */
    public com.elverel.data.generated.ProtobufMetadata.MetadataMessage readTableMetadata(ProtocolServiceProtos.ReadTableMetadataRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getReadTableMetadataMethod(), getCallOptions(), request);
    }

    public com.elverel.data.generated.ProtobufMetadata.MetadataMessage readQueryMetadata(ProtocolServiceProtos.ReadQueryMetadataRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getReadQueryMetadataMethod(), getCallOptions(), request);
    }

    public ProtocolServiceProtos.TuplesMessage readKeys(ProtocolServiceProtos.ReadKeysRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getReadKeysMethod(), getCallOptions(), request);
    }

    public ProtocolServiceProtos.TuplesMessage enumerateNames(ProtocolServiceProtos.EnumerateNamesRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getEnumerateNamesMethod(), getCallOptions(), request);
    }

    public ProtocolServiceProtos.ConnectionCheckResponse isConnected(ProtocolServiceProtos.ConnectionCheckRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getIsConnectedMethod(), getCallOptions(), request);
    }

    public ProtocolServiceProtos.ListProtocolsResponse listProtocols(ProtocolServiceProtos.EmptyMessage request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getListProtocolsMethod(), getCallOptions(), request);
    }

    /**
     * 
     *               Data Insertion.
     * 
     */
    public ProtocolServiceProtos.EmptyMessage startInsertData(ProtocolServiceProtos.StartInsertDataRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getStartInsertDataMethod(), getCallOptions(), request);
    }

    public ProtocolServiceProtos.InsertDataResponse insertData(ProtocolServiceProtos.InsertDataRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getInsertDataMethod(), getCallOptions(), request);
    }

    /**
     * 
     *               End inserting data.
     * 
     */
    public ProtocolServiceProtos.EmptyMessage endInsertData(ProtocolServiceProtos.EndInsertDataRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getEndInsertDataMethod(), getCallOptions(), request);
    }

    public ProtocolServiceProtos.GetDialectPropertiesResponse getDialectProperties(ProtocolServiceProtos.ProtocolRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getGetDialectPropertiesMethod(), getCallOptions(), request);
    }

    public ProtocolServiceProtos.EmptyMessage setCapability(ProtocolServiceProtos.SetCapabilityRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getSetCapabilityMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do limited synchronous rpc calls to service ProtocolService.
   */
  public static final class ProtocolServiceBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<ProtocolServiceBlockingStub> {
    /**
     * Private; created only through newBlockingStub's factory or build().
     */
    private ProtocolServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Lets the library's with... methods return a ProtocolServiceBlockingStub carrying the new
     * call options.
     */
    @java.lang.Override
    protected ProtocolServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ProtocolServiceBlockingStub(channel, callOptions);
    }

    /**
     * 
     *               ProtocolService Setup
     * 
     */
    public ProtocolServiceProtos.ConstructProtocolResponse constructProtocol(ProtocolServiceProtos.ConstructProtocolRequest request) {
      // Blocks the calling thread until the response arrives. Failures, including an expired
      // deadline set through call options, surface as the unchecked StatusRuntimeException, so the
      // compiler does not force callers to handle them.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getConstructProtocolMethod(), getCallOptions(), request);
    }

    public ProtocolServiceProtos.EmptyMessage closeProtocol(ProtocolServiceProtos.CloseProtocolRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCloseProtocolMethod(), getCallOptions(), request);
    }

    public ProtocolServiceProtos.EmptyMessage runQuery(ProtocolServiceProtos.QueryRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getRunQueryMethod(), getCallOptions(), request);
    }

    public ProtocolServiceProtos.TuplesMessage fetchResults(ProtocolServiceProtos.FetchRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getFetchResultsMethod(), getCallOptions(), request);
    }

    public ProtocolServiceProtos.EmptyMessage closeQuery(ProtocolServiceProtos.CloseQueryRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCloseQueryMethod(), getCallOptions(), request);
    }

    /**
     * 
     *               Metadata.
     * 
     */
    public com.elverel.data.generated.ProtobufMetadata.MetadataMessage readTableMetadata(ProtocolServiceProtos.ReadTableMetadataRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getReadTableMetadataMethod(), getCallOptions(), request);
    }

    public com.elverel.data.generated.ProtobufMetadata.MetadataMessage readQueryMetadata(ProtocolServiceProtos.ReadQueryMetadataRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getReadQueryMetadataMethod(), getCallOptions(), request);
    }

    public ProtocolServiceProtos.TuplesMessage readKeys(ProtocolServiceProtos.ReadKeysRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getReadKeysMethod(), getCallOptions(), request);
    }

    public ProtocolServiceProtos.TuplesMessage enumerateNames(ProtocolServiceProtos.EnumerateNamesRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getEnumerateNamesMethod(), getCallOptions(), request);
    }

    /**
     * Returns the ConnectionCheckResponse directly; a transport or server failure throws
     * StatusRuntimeException instead of returning a response.
     */
    public ProtocolServiceProtos.ConnectionCheckResponse isConnected(ProtocolServiceProtos.ConnectionCheckRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getIsConnectedMethod(), getCallOptions(), request);
    }

    public ProtocolServiceProtos.ListProtocolsResponse listProtocols(ProtocolServiceProtos.EmptyMessage request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getListProtocolsMethod(), getCallOptions(), request);
    }

    /**
     * 
     *               Data Insertion.
     * 
     */
    public ProtocolServiceProtos.EmptyMessage startInsertData(ProtocolServiceProtos.StartInsertDataRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getStartInsertDataMethod(), getCallOptions(), request);
    }

    public ProtocolServiceProtos.InsertDataResponse insertData(ProtocolServiceProtos.InsertDataRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getInsertDataMethod(), getCallOptions(), request);
    }

    /**
     * 
     *               End inserting data.
     * 
     */
    public ProtocolServiceProtos.EmptyMessage endInsertData(ProtocolServiceProtos.EndInsertDataRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getEndInsertDataMethod(), getCallOptions(), request);
    }

    public ProtocolServiceProtos.GetDialectPropertiesResponse getDialectProperties(ProtocolServiceProtos.ProtocolRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetDialectPropertiesMethod(), getCallOptions(), request);
    }

    public ProtocolServiceProtos.EmptyMessage setCapability(ProtocolServiceProtos.SetCapabilityRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSetCapabilityMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service ProtocolService.
   */
  public static final class ProtocolServiceFutureStub
      extends io.grpc.stub.AbstractFutureStub<ProtocolServiceFutureStub> {
    /**
     * Private; created only through newFutureStub's factory or build().
     */
    private ProtocolServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Lets the library's with... methods return a ProtocolServiceFutureStub carrying the new call
     * options.
     */
    @java.lang.Override
    protected ProtocolServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ProtocolServiceFutureStub(channel, callOptions);
    }

    /**
     * 
     *               ProtocolService Setup
     * 
     */
    public com.google.common.util.concurrent.ListenableFuture<ProtocolServiceProtos.ConstructProtocolResponse> constructProtocol(
        ProtocolServiceProtos.ConstructProtocolRequest request) {
      // Returns a ListenableFuture without waiting. The future completes with the response or
      // fails with the call's status, and cancelling it cancels the underlying call.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getConstructProtocolMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ProtocolServiceProtos.EmptyMessage> closeProtocol(
        ProtocolServiceProtos.CloseProtocolRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCloseProtocolMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ProtocolServiceProtos.EmptyMessage> runQuery(
        ProtocolServiceProtos.QueryRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getRunQueryMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ProtocolServiceProtos.TuplesMessage> fetchResults(
        ProtocolServiceProtos.FetchRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getFetchResultsMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ProtocolServiceProtos.EmptyMessage> closeQuery(
        ProtocolServiceProtos.CloseQueryRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCloseQueryMethod(), getCallOptions()), request);
    }

    /**
     * 
     *               Metadata.
     * 
     */
    public com.google.common.util.concurrent.ListenableFuture<com.elverel.data.generated.ProtobufMetadata.MetadataMessage> readTableMetadata(
        ProtocolServiceProtos.ReadTableMetadataRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getReadTableMetadataMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.elverel.data.generated.ProtobufMetadata.MetadataMessage> readQueryMetadata(
        ProtocolServiceProtos.ReadQueryMetadataRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getReadQueryMetadataMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ProtocolServiceProtos.TuplesMessage> readKeys(
        ProtocolServiceProtos.ReadKeysRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getReadKeysMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ProtocolServiceProtos.TuplesMessage> enumerateNames(
        ProtocolServiceProtos.EnumerateNamesRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getEnumerateNamesMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ProtocolServiceProtos.ConnectionCheckResponse> isConnected(
        ProtocolServiceProtos.ConnectionCheckRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getIsConnectedMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ProtocolServiceProtos.ListProtocolsResponse> listProtocols(
        ProtocolServiceProtos.EmptyMessage request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getListProtocolsMethod(), getCallOptions()), request);
    }

    /**
     * 
     *               Data Insertion.
     * 
     */
    public com.google.common.util.concurrent.ListenableFuture<ProtocolServiceProtos.EmptyMessage> startInsertData(
        ProtocolServiceProtos.StartInsertDataRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getStartInsertDataMethod(), getCallOptions()), request);
    }

    /**
     * The future yields an InsertDataResponse on success.
     */
    public com.google.common.util.concurrent.ListenableFuture<ProtocolServiceProtos.InsertDataResponse> insertData(
        ProtocolServiceProtos.InsertDataRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getInsertDataMethod(), getCallOptions()), request);
    }

    /**
     * 
     *               End inserting data.
     * 
     */
    public com.google.common.util.concurrent.ListenableFuture<ProtocolServiceProtos.EmptyMessage> endInsertData(
        ProtocolServiceProtos.EndInsertDataRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getEndInsertDataMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ProtocolServiceProtos.GetDialectPropertiesResponse> getDialectProperties(
        ProtocolServiceProtos.ProtocolRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetDialectPropertiesMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ProtocolServiceProtos.EmptyMessage> setCapability(
        ProtocolServiceProtos.SetCapabilityRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSetCapabilityMethod(), getCallOptions()), request);
    }
  }

  /**
   * Ids that connect each registration in bindService to one case in MethodHandlers.invoke. They
   * run from 0 to 15 with no gaps, one per RPC, in the same order bindService registers them.
   * Switch labels must be distinct constants, so giving two RPCs the same value stops the class
   * from compiling. Adding an RPC needs a new id, a new case and a new addMethod entry.
   */
  private static final int METHODID_CONSTRUCT_PROTOCOL = 0;
  private static final int METHODID_CLOSE_PROTOCOL = 1;
  private static final int METHODID_RUN_QUERY = 2;
  private static final int METHODID_FETCH_RESULTS = 3;
  private static final int METHODID_CLOSE_QUERY = 4;
  private static final int METHODID_READ_TABLE_METADATA = 5;
  private static final int METHODID_READ_QUERY_METADATA = 6;
  private static final int METHODID_READ_KEYS = 7;
  private static final int METHODID_ENUMERATE_NAMES = 8;
  private static final int METHODID_IS_CONNECTED = 9;
  private static final int METHODID_LIST_PROTOCOLS = 10;
  private static final int METHODID_START_INSERT_DATA = 11;
  private static final int METHODID_INSERT_DATA = 12;
  private static final int METHODID_END_INSERT_DATA = 13;
  private static final int METHODID_GET_DIALECT_PROPERTIES = 14;
  /**
   * Highest id in use; sixteen RPCs take the values 0 through 15.
   */
  private static final int METHODID_SET_CAPABILITY = 15;

  /**
   * Adapter from the library's server call interfaces to AsyncService. It implements all four call
   * kinds, but bindService registers every instance through asyncUnaryCall, so here the runtime
   * only uses the unary invoke. Each instance is fixed to one RPC by its methodId.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The implementation that receives the requests; bindService passes the same instance to all
     * sixteen handlers it creates.
     */
    private final AsyncService serviceImpl;
    /**
     * Chooses the switch case in invoke. It is set once in the constructor, so a handler always
     * forwards to the same RPC.
     */
    private final int methodId;

    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Forwards one unary request to the AsyncService method chosen by methodId. The casts are
     * unchecked. They hold only because bindService builds each handler with type arguments and an
     * id that match the descriptor it is registered under; pairing an id with another RPC's
     * descriptor would throw ClassCastException when a request arrives.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        // For example, a request arriving under the ConstructProtocol descriptor reaches the
        // handler built with id 0, matches this case, and is cast to ConstructProtocolRequest
        // before the implementation sees it.
        case METHODID_CONSTRUCT_PROTOCOL:
          serviceImpl.constructProtocol((ProtocolServiceProtos.ConstructProtocolRequest) request,
              (io.grpc.stub.StreamObserver<ProtocolServiceProtos.ConstructProtocolResponse>) responseObserver);
          break;
        case METHODID_CLOSE_PROTOCOL:
          serviceImpl.closeProtocol((ProtocolServiceProtos.CloseProtocolRequest) request,
              (io.grpc.stub.StreamObserver<ProtocolServiceProtos.EmptyMessage>) responseObserver);
          break;
        case METHODID_RUN_QUERY:
          serviceImpl.runQuery((ProtocolServiceProtos.QueryRequest) request,
              (io.grpc.stub.StreamObserver<ProtocolServiceProtos.EmptyMessage>) responseObserver);
          break;
        case METHODID_FETCH_RESULTS:
          serviceImpl.fetchResults((ProtocolServiceProtos.FetchRequest) request,
              (io.grpc.stub.StreamObserver<ProtocolServiceProtos.TuplesMessage>) responseObserver);
          break;
        case METHODID_CLOSE_QUERY:
          serviceImpl.closeQuery((ProtocolServiceProtos.CloseQueryRequest) request,
              (io.grpc.stub.StreamObserver<ProtocolServiceProtos.EmptyMessage>) responseObserver);
          break;
        case METHODID_READ_TABLE_METADATA:
          serviceImpl.readTableMetadata((ProtocolServiceProtos.ReadTableMetadataRequest) request,
              (io.grpc.stub.StreamObserver<com.elverel.data.generated.ProtobufMetadata.MetadataMessage>) responseObserver);
          break;
        case METHODID_READ_QUERY_METADATA:
          serviceImpl.readQueryMetadata((ProtocolServiceProtos.ReadQueryMetadataRequest) request,
              (io.grpc.stub.StreamObserver<com.elverel.data.generated.ProtobufMetadata.MetadataMessage>) responseObserver);
          break;
        case METHODID_READ_KEYS:
          serviceImpl.readKeys((ProtocolServiceProtos.ReadKeysRequest) request,
              (io.grpc.stub.StreamObserver<ProtocolServiceProtos.TuplesMessage>) responseObserver);
          break;
        case METHODID_ENUMERATE_NAMES:
          serviceImpl.enumerateNames((ProtocolServiceProtos.EnumerateNamesRequest) request,
              (io.grpc.stub.StreamObserver<ProtocolServiceProtos.TuplesMessage>) responseObserver);
          break;
        case METHODID_IS_CONNECTED:
          serviceImpl.isConnected((ProtocolServiceProtos.ConnectionCheckRequest) request,
              (io.grpc.stub.StreamObserver<ProtocolServiceProtos.ConnectionCheckResponse>) responseObserver);
          break;
        case METHODID_LIST_PROTOCOLS:
          serviceImpl.listProtocols((ProtocolServiceProtos.EmptyMessage) request,
              (io.grpc.stub.StreamObserver<ProtocolServiceProtos.ListProtocolsResponse>) responseObserver);
          break;
        case METHODID_START_INSERT_DATA:
          serviceImpl.startInsertData((ProtocolServiceProtos.StartInsertDataRequest) request,
              (io.grpc.stub.StreamObserver<ProtocolServiceProtos.EmptyMessage>) responseObserver);
          break;
        case METHODID_INSERT_DATA:
          serviceImpl.insertData((ProtocolServiceProtos.InsertDataRequest) request,
              (io.grpc.stub.StreamObserver<ProtocolServiceProtos.InsertDataResponse>) responseObserver);
          break;
        case METHODID_END_INSERT_DATA:
          serviceImpl.endInsertData((ProtocolServiceProtos.EndInsertDataRequest) request,
              (io.grpc.stub.StreamObserver<ProtocolServiceProtos.EmptyMessage>) responseObserver);
          break;
        case METHODID_GET_DIALECT_PROPERTIES:
          serviceImpl.getDialectProperties((ProtocolServiceProtos.ProtocolRequest) request,
              (io.grpc.stub.StreamObserver<ProtocolServiceProtos.GetDialectPropertiesResponse>) responseObserver);
          break;
        case METHODID_SET_CAPABILITY:
          serviceImpl.setCapability((ProtocolServiceProtos.SetCapabilityRequest) request,
              (io.grpc.stub.StreamObserver<ProtocolServiceProtos.EmptyMessage>) responseObserver);
          break;
        // Reached only for an id that has no case. bindService uses only the sixteen ids above,
        // and each of them has a case.
        default:
          throw new AssertionError();
      }
    }

    /**
     * Streaming entry point required by the implemented interfaces. With no cases, any call throws
     * AssertionError. bindService wraps every handler with asyncUnaryCall, so this method is not
     * called for any RPC registered here.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Builds the server definition for an AsyncService: for each of the sixteen RPCs, it pairs the
   * cached descriptor with a fresh MethodHandlers carrying the matching id.
   * ProtocolServiceImplBase.bindService delegates here. Callers with their own AsyncService can
   * also call it directly and register the result with a server.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    // Starts from getServiceDescriptor(), so the definition uses the same service name and
    // descriptor instances as the individual getters. Each addMethod wraps its handler with
    // asyncUnaryCall, matching the UNARY type recorded in every descriptor.
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getConstructProtocolMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ProtocolServiceProtos.ConstructProtocolRequest,
              ProtocolServiceProtos.ConstructProtocolResponse>(
                service, METHODID_CONSTRUCT_PROTOCOL)))
        .addMethod(
          getCloseProtocolMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ProtocolServiceProtos.CloseProtocolRequest,
              ProtocolServiceProtos.EmptyMessage>(
                service, METHODID_CLOSE_PROTOCOL)))
        .addMethod(
          getRunQueryMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ProtocolServiceProtos.QueryRequest,
              ProtocolServiceProtos.EmptyMessage>(
                service, METHODID_RUN_QUERY)))
        .addMethod(
          getFetchResultsMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ProtocolServiceProtos.FetchRequest,
              ProtocolServiceProtos.TuplesMessage>(
                service, METHODID_FETCH_RESULTS)))
        .addMethod(
          getCloseQueryMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ProtocolServiceProtos.CloseQueryRequest,
              ProtocolServiceProtos.EmptyMessage>(
                service, METHODID_CLOSE_QUERY)))
        .addMethod(
          getReadTableMetadataMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ProtocolServiceProtos.ReadTableMetadataRequest,
              com.elverel.data.generated.ProtobufMetadata.MetadataMessage>(
                service, METHODID_READ_TABLE_METADATA)))
        .addMethod(
          getReadQueryMetadataMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ProtocolServiceProtos.ReadQueryMetadataRequest,
              com.elverel.data.generated.ProtobufMetadata.MetadataMessage>(
                service, METHODID_READ_QUERY_METADATA)))
        .addMethod(
          getReadKeysMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ProtocolServiceProtos.ReadKeysRequest,
              ProtocolServiceProtos.TuplesMessage>(
                service, METHODID_READ_KEYS)))
        .addMethod(
          getEnumerateNamesMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ProtocolServiceProtos.EnumerateNamesRequest,
              ProtocolServiceProtos.TuplesMessage>(
                service, METHODID_ENUMERATE_NAMES)))
        .addMethod(
          getIsConnectedMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ProtocolServiceProtos.ConnectionCheckRequest,
              ProtocolServiceProtos.ConnectionCheckResponse>(
                service, METHODID_IS_CONNECTED)))
        .addMethod(
          getListProtocolsMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ProtocolServiceProtos.EmptyMessage,
              ProtocolServiceProtos.ListProtocolsResponse>(
                service, METHODID_LIST_PROTOCOLS)))
        .addMethod(
          getStartInsertDataMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ProtocolServiceProtos.StartInsertDataRequest,
              ProtocolServiceProtos.EmptyMessage>(
                service, METHODID_START_INSERT_DATA)))
        .addMethod(
          getInsertDataMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ProtocolServiceProtos.InsertDataRequest,
              ProtocolServiceProtos.InsertDataResponse>(
                service, METHODID_INSERT_DATA)))
        .addMethod(
          getEndInsertDataMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ProtocolServiceProtos.EndInsertDataRequest,
              ProtocolServiceProtos.EmptyMessage>(
                service, METHODID_END_INSERT_DATA)))
        .addMethod(
          getGetDialectPropertiesMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ProtocolServiceProtos.ProtocolRequest,
              ProtocolServiceProtos.GetDialectPropertiesResponse>(
                service, METHODID_GET_DIALECT_PROPERTIES)))
        .addMethod(
          getSetCapabilityMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ProtocolServiceProtos.SetCapabilityRequest,
              ProtocolServiceProtos.EmptyMessage>(
                service, METHODID_SET_CAPABILITY)))
        .build();
  }

  /**
   * Shared base for the schema suppliers: it gives access to the proto file and service
   * descriptors, which tools such as server reflection read through these gRPC interfaces.
   */
  private static abstract class ProtocolServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    ProtocolServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      // Returns the file descriptor held by ProtocolServiceProtos; no lookup is done until a
      // supplier is actually queried.
      return ProtocolServiceProtos.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // Finds the service by its simple name, ProtocolService, in that file. Protobuf's lookup
      // returns null when no such service exists, and getMethodDescriptor below would then fail
      // with NullPointerException.
      return getFileDescriptor().findServiceByName("ProtocolService");
    }
  }

  /**
   * File-level supplier with no extra state; getServiceDescriptor attaches it to the whole service
   * rather than to a single method.
   */
  private static final class ProtocolServiceFileDescriptorSupplier
      extends ProtocolServiceBaseDescriptorSupplier {
    ProtocolServiceFileDescriptorSupplier() {}
  }

  /**
   * Per-method supplier: each descriptor getter creates one with its RPC name, and the name is
   * resolved against the proto service only when getMethodDescriptor is called.
   */
  private static final class ProtocolServiceMethodDescriptorSupplier
      extends ProtocolServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * Simple RPC name such as RunQuery, without the service prefix used in full method names.
     */
    private final String methodName;

    ProtocolServiceMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Looks the name up in the proto service. Protobuf returns null if no method has that name,
      // so the string passed in by each getter must match the proto method exactly.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cache for the service-wide descriptor: null until first use, then set once under the class
   * lock and never replaced.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Returns the service descriptor listing all sixteen method descriptors, building it on first
   * use with the same double-checked locking as the per-method getters. bindService starts from
   * it, so the first server binding also builds every method descriptor.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Single volatile read on the fast path; the local also holds the value that is returned.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (ProtocolServiceGrpc.class) {
        // Re-reads under the lock so that a thread that waited uses the descriptor built by the
        // thread that entered first, rather than building a second one.
        result = serviceDescriptor;
        if (result == null) {
          // The per-method getters called here lock the same class monitor that this thread
          // already holds. Java monitors are reentrant, so those nested calls go through without
          // deadlock. Methods are added in id order, and the result is published through the
          // volatile field only after build() returns.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new ProtocolServiceFileDescriptorSupplier())
              .addMethod(getConstructProtocolMethod())
              .addMethod(getCloseProtocolMethod())
              .addMethod(getRunQueryMethod())
              .addMethod(getFetchResultsMethod())
              .addMethod(getCloseQueryMethod())
              .addMethod(getReadTableMetadataMethod())
              .addMethod(getReadQueryMetadataMethod())
              .addMethod(getReadKeysMethod())
              .addMethod(getEnumerateNamesMethod())
              .addMethod(getIsConnectedMethod())
              .addMethod(getListProtocolsMethod())
              .addMethod(getStartInsertDataMethod())
              .addMethod(getInsertDataMethod())
              .addMethod(getEndInsertDataMethod())
              .addMethod(getGetDialectPropertiesMethod())
              .addMethod(getSetCapabilityMethod())
              .build();
        }
      }
    }
    // Returns the descriptor this thread read or built; every caller gets the same instance once
    // it has been published.
    return result;
  }
}
