// Stand-in: the central server's side that calls an agent's utility service (AdbUtilityService).
// Usage: UtilityCall HOST:PORT gucWrite NAME VALUE | gucRead NAME | adbReload
package io.arenadata.adcc.collector;

import ADBCC.AdbUtilityServiceGrpc;
import ADBCC.adbUtilityService.AdbUtilityServiceModel;

import com.google.protobuf.Empty;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;

public class UtilityCall {
    public static void main(String[] args) {
        ManagedChannel channel = ManagedChannelBuilder.forTarget(args[0]).usePlaintext().build();
        try {
            AdbUtilityServiceGrpc.AdbUtilityServiceBlockingStub stub = AdbUtilityServiceGrpc.newBlockingStub(channel);
            switch (args[1]) {
                case "gucWrite" -> {
                    stub.gucWrite(AdbUtilityServiceModel.GUCWriteRequest.newBuilder().setName(args[2]).setValue(args[3]).build());
                    System.out.println("gucWrite done");
                }
                case "gucRead" -> System.out.print(stub.gucRead(
                        AdbUtilityServiceModel.GUCReadRequest.newBuilder().setName(args[2]).build()).getResponse());
                case "adbReload" -> {
                    stub.adbReload(Empty.getDefaultInstance());
                    System.out.println("adbReload done");
                }
                default -> throw new IllegalArgumentException("Unknown call " + args[1]);
            }
        } finally {
            channel.shutdownNow();
        }
    }
}
