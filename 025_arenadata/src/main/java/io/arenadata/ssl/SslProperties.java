/*
 * Lombok generates getters and setters for these TLS settings. Client authentication starts off
 * and both stores default to JKS.
 */
package io.arenadata.ssl;

import io.grpc.netty.shaded.io.netty.handler.ssl.ClientAuth;

import lombok.Getter;
import lombok.Setter;

/**
 * Key and trust stores and the TLS protocol for SslObjectsProvider.
 */
@Getter
@Setter
public class SslProperties {
    private ClientAuth clientAuth = ClientAuth.NONE;
    private String trustStore;
    private String trustStoreType = "JKS";
    private String trustStorePassword;
    private String keyStore;
    private String keyStoreType = "JKS";
    private String keyStorePassword;
    private String protocol = "TLS";
}
