/*
 * Checks that the post-processor copies `ssl.props.*` settings and the store settings of a named
 * Spring Boot SSL bundle into the JVM-wide `javax.net.ssl.*` system properties. Each test builds a
 * `MockEnvironment`, calls `postProcessEnvironment` directly and then reads the system properties.
 * System properties outlive a test, so `clear()` removes the four keys after each one.
 */
package io.arenadata.tools.ssl_props_starter;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.mock.env.MockEnvironment;

class SslPropsEnvironmentPostProcessorTest {
    private final SslPropsEnvironmentPostProcessor processor = new SslPropsEnvironmentPostProcessor();

    @AfterEach
    void clear() {
        // Without this, a value set by one test would be seen by the next and change its outcome.
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.keyStore");
        System.clearProperty("javax.net.ssl.keyStoreType");
    }

    @Test
    void setsTheSystemPropertiesFromSslPropsAndTheBundle() {
        // The password is already set before processing, so the test can show that an existing
        // system property is kept when override is not enabled.
        System.setProperty("javax.net.ssl.trustStorePassword", "manual");
        MockEnvironment env = new MockEnvironment()
                .withProperty("ssl.props.trust-store", "file:/etc/ssl/trust.jks")
                .withProperty("ssl.props.trustStorePassword", "changeit")
                .withProperty("ssl.props.bundle", "agent")
                .withProperty("spring.ssl.bundle.jks.agent.keyStore", "/etc/ssl/agent.p12")
                .withProperty("spring.ssl.bundle.jks.agent.keyStoreType", "PKCS12");

        processor.postProcessEnvironment(env, new SpringApplication());

        // The trust store is given as `file:/etc/ssl/trust.jks` and comes out as
        // `/etc/ssl/trust.jks`, so the `file:` prefix is stripped. The dashed `trust-store` and
        // camel-case `trustStorePassword` forms are both read.
        assertThat(System.getProperty("javax.net.ssl.trustStore")).isEqualTo("/etc/ssl/trust.jks");
        // A value given by hand stays while override is off.
        assertThat(System.getProperty("javax.net.ssl.trustStorePassword")).isEqualTo("manual");
        // `ssl.props` names no key store, so both key store values come from the `agent` bundle
        // the `ssl.props.bundle` property points at.
        assertThat(System.getProperty("javax.net.ssl.keyStore")).isEqualTo("/etc/ssl/agent.p12");
        assertThat(System.getProperty("javax.net.ssl.keyStoreType")).isEqualTo("PKCS12");
    }

    @Test
    void bundleStoresOfSpringBootAreReadAndGiveWayToSslProps() {
        processor.postProcessEnvironment(new MockEnvironment()
                .withProperty("ssl.props.key-store-type", "JKS")
                .withProperty("ssl.props.bundle", "agent")
                .withProperty("spring.ssl.bundle.jks.agent.truststore.location", "file:/etc/ssl/trust.jks")
                .withProperty("spring.ssl.bundle.jks.agent.keyStoreType", "PKCS12"), new SpringApplication());

        // The bundle's `truststore.location` fills the trust store when `ssl.props` gives none,
        // again with `file:` removed.
        assertThat(System.getProperty("javax.net.ssl.trustStore")).isEqualTo("/etc/ssl/trust.jks");
        // Both sources name a key store type; the `ssl.props` value JKS wins over the bundle's
        // PKCS12.
        assertThat(System.getProperty("javax.net.ssl.keyStoreType")).isEqualTo("JKS");
    }

    @Test
    void overrideReplacesManualValuesAndDisabledChangesNothing() {
        System.setProperty("javax.net.ssl.trustStorePassword", "manual");
        processor.postProcessEnvironment(new MockEnvironment()
                .withProperty("ssl.props.enabled", "false")
                .withProperty("ssl.props.trust-store", "/x.jks"), new SpringApplication());
        // With `enabled=false` the given trust store is not applied at all.
        assertThat(System.getProperty("javax.net.ssl.trustStore")).isNull();

        // The manual password from the start of this test is still set, since `clear()` runs only
        // after the test; override must replace it.
        processor.postProcessEnvironment(new MockEnvironment()
                .withProperty("ssl.props.override", "true")
                .withProperty("ssl.props.trust-store-password", "secret"), new SpringApplication());
        assertThat(System.getProperty("javax.net.ssl.trustStorePassword")).isEqualTo("secret");
    }
}
