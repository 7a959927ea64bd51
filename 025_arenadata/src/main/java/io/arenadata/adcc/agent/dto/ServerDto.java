package io.arenadata.adcc.agent.dto;

import ADBCC.adccService.AdccServiceGrpc;

/**
 * A collector server: its address and the stub that calls it.
 */
public class ServerDto {
    private final String target;
    private final AdccServiceGrpc.AdccServiceStub stub;

    public ServerDto(final String target, final AdccServiceGrpc.AdccServiceStub stub) {
        this.target = target;
        this.stub = stub;
    }

    public String getTarget() {
        return target;
    }

    public AdccServiceGrpc.AdccServiceStub getStub() {
        return stub;
    }
}
