/*
 * Declares port lookups: one port by number, every port, or every port for a given protocol.
 */
package org.springframework.boot.docker.compose.core;

import java.util.List;

public interface ConnectionPorts {

	int get(int port);

	List<Integer> getAll();

	List<Integer> getAll(String protocol);

}
