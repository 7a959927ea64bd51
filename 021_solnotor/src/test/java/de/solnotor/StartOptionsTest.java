/*
 * Starts the connector in a separate JVM through RemoteConnector with command-line options and
 * checks what it leaves behind after the /rc/restart or /rc/stop endpoint ends it: the exit code,
 * remote_conf.xml in the temporary working directory and the marker written by the start script.
 * Each test picks a free port and passes it both as the option or config value and to start, which
 * polls the health check on that port, so the two must agree or start gives up after its 60
 * seconds of retries. One test sends raw HTTP from another source address, and the last runs the
 * JVM directly to see the message for an unknown option.
 */
package de.solnotor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartOptionsTest {

	/**
	 * A fresh directory for each test, used as the connector's working directory, so a
	 * remote_conf.xml written by one test is not seen by the next.
	 */
	@TempDir
	Path dir;

	@Test
	void portOptionThenRestartSavesTheConfigurationAndRunsTheStartScript() throws Exception {
		int port = RemoteConnector.freePort();
		Path marker = dir.resolve("restarted.txt");
		RemoteConnector connector = RemoteConnector.start(dir, RemoteConnector.markerScript(dir, marker), port,
				"-port", Integer.toString(port));
		// The restart answer must arrive before the JVM ends; the test then expects a clean exit,
		// the marker from the start script, and the port from -port saved in remote_conf.xml.
		String answer = connector.client.get().uri("/rc/restart").retrieve().body(String.class);
		assertTrue(answer.contains("Restart successful"), answer);
		assertEquals(0, connector.awaitExit());
		assertTrue(Files.exists(marker));
		String saved = Files.readString(dir.resolve("remote_conf.xml"));
		assertTrue(saved.contains("<Port>" + port + "</Port>"), saved);
	}

	@Test
	void portOptionThenRestartSetsThePortInTheExistingConfigurationAndKeepsCipheredEntries() throws Exception {
		int port = RemoteConnector.freePort();
		Path saved = dir.resolve("remote_conf.xml");
		// Kept exactly as written, because the check below needs it back unchanged after the
		// connector rewrites the file with the new port.
		String ciphered = "<KeyStorePassword encrypted=\"true\">c2VjcmV0</KeyStorePassword>";
		Files.writeString(saved, "<RemoteConfig version=\"1.0\"><Port>1</Port>" + ciphered + "</RemoteConfig>");
		RemoteConnector connector = RemoteConnector.start(dir, RemoteConnector.markerScript(dir, dir.resolve("restarted.txt")), port,
				"-port", Integer.toString(port));
		connector.client.get().uri("/rc/restart").retrieve().toBodilessEntity();
		assertEquals(0, connector.awaitExit());
		String text = Files.readString(saved);
		assertTrue(text.contains("<Port>" + port + "</Port>") && !text.contains("<Port>1</Port>"), text);
		assertTrue(text.contains(ciphered), text);
	}

	@Test
	void configFileOptionThenStopLeavesTheDefaultConfigurationAlone() throws Exception {
		int port = RemoteConnector.freePort();
		String defaults = "<RemoteConfig version=\"1.0\"><Port>1</Port></RemoteConfig>";
		Files.writeString(dir.resolve("remote_conf.xml"), defaults);
		Path config = dir.resolve("my_conf.xml");
		Files.writeString(config, "<RemoteConfig version=\"1.0\"><Port>" + port + "</Port></RemoteConfig>");
		// none.sh is never created, so the test relies on stop not running the start script; the
		// file named by -configFile supplies the port, and the default remote_conf.xml must stay
		// byte for byte as written.
		RemoteConnector connector = RemoteConnector.start(dir, dir.resolve("none.sh"), port, "-configFile", config.toString());
		connector.client.get().uri("/rc/stop").retrieve().toBodilessEntity();
		assertEquals(0, connector.awaitExit());
		assertEquals(defaults, Files.readString(dir.resolve("remote_conf.xml")));
	}

	@Test
	void configFileOptionThenStop() throws Exception {
		int port = RemoteConnector.freePort();
		Path config = dir.resolve("my_conf.xml");
		Files.writeString(config, "<RemoteConfig version=\"1.0\"><Port>" + port
				+ "</Port><AllowedIPs>127.0.0.1</AllowedIPs></RemoteConfig>");
		RemoteConnector connector = RemoteConnector.start(dir, dir.resolve("none.sh"), port,
				"-configFile", config.toString());
		String answer = connector.client.get().uri("/rc/stop").retrieve().body(String.class);
		assertTrue(answer.contains("Remote connector stopped successfully"), answer);
		assertEquals(0, connector.awaitExit());
	}

	@Test
	void emptyAllowedIPsServeOnlyThisMachine() throws Exception {
		int port = RemoteConnector.freePort();
		// Copies the packaged properties, with the allowed list emptied, into the working
		// directory, which comes first on the class path; if the text to replace is not found,
		// replace leaves it as it is and the packaged list stays in force.
		Files.writeString(dir.resolve("application.properties"), Files.readString(Path.of("src/main/resources/application.properties"))
				.replace("remoteconfig.AllowedIPs=127.0.0.1,::1", "remoteconfig.AllowedIPs="));
		RemoteConnector connector = RemoteConnector.start(dir, dir.resolve("none.sh"), port, "-port", Integer.toString(port));
		// A plain socket lets the request leave from a second loopback source address rather than
		// the usual one, and the connector is expected to answer it with 403.
		try (Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), port, InetAddress.getByName("127.0.0.2"), 0)) {
			socket.getOutputStream().write("GET /rc/healthcheck HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n\r\n".getBytes());
			String answer = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(answer.startsWith("HTTP/1.1 403"), answer);
		} finally {
			// No stop endpoint is called here, so the JVM is ended directly, even when the
			// assertion fails.
			connector.process.destroyForcibly();
		}
	}

	@Test
	void wrongOptionIsReportedAndEndsTheStart() throws Exception {
		Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), IBISRemoteConnectorApplication.class.getName(), "-bogus")
				.directory(dir.toFile()).redirectErrorStream(true).start();
		// Reading all output until the stream closes also waits for the process to end; an unknown
		// option is expected to be reported and to end the start with exit code 0.
		String output = new String(process.getInputStream().readAllBytes());
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());
		assertTrue(output.contains("Wrong parameter: -bogus"), output);
	}
}
