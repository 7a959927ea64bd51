package com.elverel.connect.grpc;

import com.vallalor.connect.generated.ProtocolServiceGrpc;

import io.grpc.Status;
import io.grpc.health.v1.HealthCheckRequest;
import io.grpc.health.v1.HealthCheckResponse;
import io.grpc.health.v1.HealthGrpc;
import io.grpc.stub.StreamObserver;

/**
 * The standard gRPC health check: the server ("") and the protocol service are serving while the
 * server runs; other service names are not found.
 */
public class HealthGrpcService extends HealthGrpc.HealthImplBase
{
    @Override
    public void check(HealthCheckRequest request, StreamObserver<HealthCheckResponse> responseObserver)
    {
        String service = request.getService();
        if (!service.isEmpty() && !service.equals(ProtocolServiceGrpc.SERVICE_NAME))
        {
            responseObserver.onError(Status.NOT_FOUND.withDescription("Unknown service " + service).asException());
            return;
        }
        responseObserver.onNext(HealthCheckResponse.newBuilder()
            .setStatus(HealthCheckResponse.ServingStatus.SERVING).build());
        responseObserver.onCompleted();
    }
}
