package de.solnotor;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpStatusCode;
import org.springframework.web.client.RestClient;

/**
 * Runs IBISRemoteConnectorApplication.main in its own JVM (stop, restart and updateJars end it),
 * with the given folder as working directory and first on the class path (an application.properties
 * there replaces the packaged one).
 */
final class RemoteConnector {

	final Process process;
	final RestClient client;
	final Path log;

	private RemoteConnector(Process process, int port, Path log) {
		this.process = process;
		this.log = log;
		this.client = RestClient.builder().baseUrl("http://127.0.0.1:" + port)
				.defaultStatusHandler(HttpStatusCode::isError, (request, response) -> { }).build();
	}

	static RemoteConnector start(Path workDir, Path startScript, int port, String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", workDir + File.pathSeparator + System.getProperty("java.class.path"),
				"-Dinubit.startScript=" + startScript,
				IBISRemoteConnectorApplication.class.getName()));
		command.addAll(List.of(args));
		Path log = workDir.resolve("connector.log");
		Process process = new ProcessBuilder(command).directory(workDir.toFile())
				.redirectErrorStream(true).redirectOutput(log.toFile()).start();
		RemoteConnector connector = new RemoteConnector(process, port, log);
		for (int i = 0; i < 120 && process.isAlive(); i++) {
			try {
				connector.client.get().uri("/rc/healthcheck").retrieve().toBodilessEntity();
				return connector;
			} catch (Exception notYet) {
				Thread.sleep(500);
			}
		}
		process.destroyForcibly();
		fail("connector did not start:\n" + Files.readString(log));
		return null;
	}

	/** Waits for the JVM to end and returns its exit code. */
	int awaitExit() throws InterruptedException {
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			fail("connector did not exit");
		}
		return process.exitValue();
	}

	/** A start script that only writes the given marker file. */
	static Path markerScript(Path dir, Path marker) throws IOException {
		Path script = dir.resolve("start.sh");
		Files.writeString(script, "#!/bin/sh\necho restarted > '" + marker + "'\n");
		script.toFile().setExecutable(true);
		return script;
	}

	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** A multipart file part with a file name. */
	static ByteArrayResource file(String name, String content) {
		return new ByteArrayResource(content.getBytes()) {
			@Override
			public String getFilename() {
				return name;
			}
		};
	}
}
