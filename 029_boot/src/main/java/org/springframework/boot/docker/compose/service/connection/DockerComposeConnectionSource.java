/*
 * Offers a RunningService through getRunningService, which returns null in this class.
 */
package org.springframework.boot.docker.compose.service.connection;

import org.springframework.boot.docker.compose.core.RunningService;

public final class DockerComposeConnectionSource {

	public RunningService getRunningService() {
		return null;
	}

}
