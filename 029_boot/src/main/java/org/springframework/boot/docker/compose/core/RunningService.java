/*
 * Describes a running service: name, image, host, ports, environment variables and labels.
 */
package org.springframework.boot.docker.compose.core;

import java.util.Map;

public interface RunningService {

	String name();

	ImageReference image();

	String host();

	ConnectionPorts ports();

	Map<String, String> env();

	Map<String, String> labels();

}
