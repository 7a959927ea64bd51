/*
 * Serves gRPC calls that write or read a configuration parameter and reload configuration, by
 * running gpconfig and gpstop through BashExecutorService. Request text is single-quoted before it
 * reaches the command line. Each call ends with either one response plus completion or an error.
 */
package io.arenadata.adcc.agent.grpc;

import ADBCC.AdbUtilityServiceGrpc;
import ADBCC.adbUtilityService.AdbUtilityServiceModel;

import com.google.protobuf.Empty;

import io.arenadata.adcc.agent.service.impl.BashExecutorService;
import io.grpc.stub.StreamObserver;

import lombok.RequiredArgsConstructor;

import org.lognet.springboot.grpc.GRpcService;

@GRpcService
@RequiredArgsConstructor
public class GrpcAdbUtilityService extends AdbUtilityServiceGrpc.AdbUtilityServiceImplBase {

    private final BashExecutorService bashExecutorService;

    @Override
    public void gucWrite(AdbUtilityServiceModel.GUCWriteRequest request, StreamObserver<Empty> responseObserver) {
        // Feeds 'y' to gpconfig's standard input so that a yes/no prompt, if shown, is answered;
        // name and value are each quoted as one argument.
        execute(String.format("echo 'y' | gpconfig -c %s -v %s", shellQuote(request.getName()), shellQuote(request.getValue())), responseObserver);
    }

    @Override
    public void gucRead(AdbUtilityServiceModel.GUCReadRequest request, StreamObserver<AdbUtilityServiceModel.GUCReadResponse> responseObserver) {
        try {
            responseObserver.onNext(
                    AdbUtilityServiceModel.GUCReadResponse.newBuilder()
                            .setResponse(bashExecutorService.run("gpconfig -s " + shellQuote(request.getName())))
                            .build()
            );
            responseObserver.onCompleted();
        } catch (Exception e) {
            // Any failure, from running the command or building the reply, reaches the client as
            // onError instead of a completed call.
            responseObserver.onError(e);
        }
    }

    @Override
    public void adbReload(Empty request, StreamObserver<Empty> responseObserver) {
        execute("gpstop -u", responseObserver);
    }

    private void execute(final String command, final StreamObserver<Empty> responseObserver) {
        try {
            bashExecutorService.run(command);
            responseObserver.onNext(Empty.getDefaultInstance());
            responseObserver.onCompleted();
        } catch (Exception e) {
            responseObserver.onError(e);
        }
    }

    // wraps the value in single quotes so the shell passes it as one literal argument
    private static String shellQuote(final String value) {
        // Each embedded quote closes the quoted span, adds a double-quoted quote and reopens it:
        // it's becomes 'it'"'"'s'.
        return "'" + value.replace("'", "'\"'\"'") + "'";
    }

}
