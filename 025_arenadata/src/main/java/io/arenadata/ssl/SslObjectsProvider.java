/*
 * Builds TLS client objects from SslProperties. The constructor loads the trust store and key
 * store files into a TrustManagerFactory and a KeyManagerFactory, so a missing file or wrong
 * password fails construction with a RuntimeException. A RestTemplate is built lazily on the first
 * getSslRestTemplate call and reused afterwards; it sits on a pooled Apache HttpClient whose
 * SSLContext combines both factories. The client-auth mode is passed through from the properties
 * unchanged.
 */
package io.arenadata.ssl;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import io.grpc.netty.shaded.io.netty.handler.ssl.ClientAuth;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactoryBuilder;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class SslObjectsProvider {
    private final SslProperties properties;
    private final TrustManagerFactory trustManagerFactory;
    private final KeyManagerFactory keyManagerFactory;

    /**
     * Suppliers.memoize runs createSslRestTemplate only on the first get and caches the result.
     * The lambda is created before the constructor body runs, but it is not invoked until get, so
     * both factories are assigned by then.
     */
    private final Supplier<RestTemplate> restTemplate = Suppliers.memoize(this::createSslRestTemplate);

    public SslObjectsProvider(SslProperties sslProperties) {
        this.properties = sslProperties;
        // Both factories are built eagerly because createSslRestTemplate reads them, so bad store
        // settings surface at construction rather than on the first request.
        this.trustManagerFactory = createTrustManagerFactory();
        this.keyManagerFactory = createKeyManagerFactory();
    }

    public ClientAuth getClientAuth() {
        return properties.getClientAuth();
    }

    public RestTemplate getSslRestTemplate() {
        return restTemplate.get();
    }

    private TrustManagerFactory createTrustManagerFactory() {
        try {
            KeyStore ts = KeyStore.getInstance(properties.getTrustStoreType());
            try(FileInputStream fis = new FileInputStream(properties.getTrustStore())) {
                // The trust store password must be non-null because toCharArray is called on it.
                // Try-with-resources closes the stream before the factory is initialised.
                ts.load(fis, properties.getTrustStorePassword().toCharArray());
            }

            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(ts);
            return factory;
        } catch (Exception e) {
            // Checked KeyStore and I/O exceptions are rethrown unchecked with the original as the
            // cause, so the constructor can call this without a throws clause.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private KeyManagerFactory createKeyManagerFactory() {
        try {
            KeyStore ks = KeyStore.getInstance(properties.getKeyStoreType());
            // The same char array both opens the key store and unlocks its private keys in
            // factory.init, so the key entries must share the store password.
            char[] passwordArr = properties.getKeyStorePassword().toCharArray();
            try(FileInputStream fis = new FileInputStream(properties.getKeyStore())) {
                ks.load(fis, passwordArr);
            }

            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(ks, passwordArr);
            return factory;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private RestTemplate createSslRestTemplate() {
        try {
            SSLContext sslContext = SSLContext.getInstance(properties.getProtocol());
            // The key managers supply the client certificate and the trust managers validate the
            // server; a fresh SecureRandom seeds the context.
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());

            SSLConnectionSocketFactory sslConFactory = SSLConnectionSocketFactoryBuilder.create()
                    .setSslContext(sslContext)
                    .build();
            // The SSL socket factory is attached to the pooling connection manager, so every
            // pooled HTTPS connection uses this SSLContext.
            CloseableHttpClient httpClient = HttpClients.custom()
                    .setConnectionManager(PoolingHttpClientConnectionManagerBuilder.create().setSSLSocketFactory(sslConFactory).build())
                    .build();
            ClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory(httpClient);
            return new RestTemplate(requestFactory);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public SslProperties getProperties() {
        return properties;
    }

    public TrustManagerFactory getTrustManagerFactory() {
        return trustManagerFactory;
    }

    public KeyManagerFactory getKeyManagerFactory() {
        return keyManagerFactory;
    }

    /**
     * This returns the memoizing supplier itself; calling get on it yields the same instance as
     * getSslRestTemplate.
     */
    public Supplier<RestTemplate> getRestTemplate() {
        return restTemplate;
    }
}
