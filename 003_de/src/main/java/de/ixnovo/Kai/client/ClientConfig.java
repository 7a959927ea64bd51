package de.ixnovo.Kai.client;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

/**
 * Active only under the "client" profile, which main selects for the IpLen10, http and https
 * connections.
 */
@Configuration
@Profile("client")
public class ClientConfig {
}
