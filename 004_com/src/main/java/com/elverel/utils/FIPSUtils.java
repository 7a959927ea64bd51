package com.elverel.utils;

import io.grpc.ManagedChannelBuilder;

public final class FIPSUtils {
    private FIPSUtils() {
    }

    /**
     * Returns a ManagedChannelBuilder that will connect to the service at address & port based on if FIPS is enabled.
     * If FIPS is enabled, the connection will use TLS encryption.  Otherwise, the connection will be a plaintext connection.
     *
     * @param address The hostname or IP that runs the service
     * @param port    The port on which the service listens
     * @return ManagedChannelBuilder  The gRPC managed channel builder that can be used to open a channel
     *         with the service.
     */
    public static ManagedChannelBuilder<?> getManagedChannelBuilder(final String address,
                                                                    final Integer port) {
        // The transport choice depends only on the FIPS flag. A plaintext channel to a TLS-only
        // server will fail to connect.
        if (FIPS.isEnabled()) {
            return ManagedChannelBuilder.forAddress(address, port).useTransportSecurity();
        } else {
            return ManagedChannelBuilder.forAddress(address, port).usePlaintext();
        }
    }
}
