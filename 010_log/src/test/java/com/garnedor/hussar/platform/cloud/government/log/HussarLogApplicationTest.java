/*
 * Starts the log service on a random port and checks that the discovery client lists it under its
 * service name with at least one instance.
 */
package com.garnedor.hussar.platform.cloud.government.log;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cloud.client.discovery.DiscoveryClient;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class HussarLogApplicationTest {

    @Autowired
    private DiscoveryClient discoveryClient;

    @Test
    void serviceIsKnownToDiscovery() {
        assertThat(discoveryClient.getServices()).contains("hussar-log");
        // Needs a registered instance, not just a known service name.
        assertThat(discoveryClient.getInstances("hussar-log")).isNotEmpty();
    }
}
