package com.torneren.tdp.demoidentity;

import java.net.URI;
import java.nio.file.Path;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Settings under "tdp.demo" (or TDP_DEMO_* environment variables): the public issuer URL, the
 * workbench base URL, the folder of client secrets and the folder of the signing key.
 */
@ConfigurationProperties("tdp.demo")
record DemoSettings(URI issuer, String workbench, Path secrets, Path keyDirectory) {

    /**
     * The server is reached over HTTPS when its issuer URL is an https URL.
     */
    boolean https() {
        return "https".equalsIgnoreCase(issuer.getScheme());
    }
}
