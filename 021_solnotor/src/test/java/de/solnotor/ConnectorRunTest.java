/*
 * Starts the connector as a separate process in a temporary home with bin, conf and lib folders,
 * then calls its /rc endpoints over HTTP. The tests cover plugin execution, the plugin connection
 * test, version and jar-size queries, the IP allow list, and a jar upload that makes the process
 * exit. The PER_CLASS lifecycle lets one instance and one process serve all tests. The upload test
 * is ordered last because the connector does not keep running after it.
 */
package de.solnotor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * The connector started without options from home/bin: configuration from application.properties
 * and ../conf/remote_conf.xml, jars in ../lib.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConnectorRunTest {

	/**
	 * Fully qualified name of the plugin class the connector is asked to load and run.
	 */
	private static final String PLUGIN = "com.inubit.ibis.plugins.example.TextCasePlugin";

	@TempDir
	static Path home;
	int port;
	RemoteConnector connector;

	@BeforeAll
	void start() throws Exception {
		// The port is chosen before the config is written so the connector listens where the
		// client connects.
		port = RemoteConnector.freePort();
		Files.createDirectories(home.resolve("bin"));
		Files.createDirectories(home.resolve("conf"));
		Files.createDirectories(home.resolve("lib"));
		// Five bytes of content, which the size endpoint later reports as ibis_tools.jar=5.
		Files.writeString(home.resolve("lib/ibis_tools.jar"), "12345");
		Files.writeString(home.resolve("conf/remote_conf.xml"), "<RemoteConfig version=\"1.0\"><Port>" + port
				+ "</Port><AllowedIPs>10.9.9.9, 127.0.0.1</AllowedIPs></RemoteConfig>");
		// restarted.txt is the file the upload test expects to exist once the connector has
		// exited.
		connector = RemoteConnector.start(home.resolve("bin"),
				RemoteConnector.markerScript(home, home.resolve("restarted.txt")), port);
	}

	@AfterAll
	void stop() {
		// Forcible because the process may still be running; after the upload test it has already
		// exited.
		connector.process.destroyForcibly();
	}

	@Test
	void executeRunsTheNamedPluginAndZipsGzippedOutputs() throws IOException {
		ResponseEntity<byte[]> answer = execute("Case=upper\n", "Hello Connector");
		assertEquals(200, answer.getStatusCode().value());
		Map<String, String> entries = unzipGunzip(answer.getBody());
		assertEquals("HELLO CONNECTOR", entries.get("message_0"));
		// "Hello Connector" has 15 characters, so the output property reports Length=15.
		assertTrue(entries.get("property_0").contains("Length=15"), entries.get("property_0"));
	}

	@Test
	void executeAnswers500WithThePluginsError() {
		ResponseEntity<byte[]> answer = execute("Case=sideways\n", "x");
		assertEquals(500, answer.getStatusCode().value());
		// The body carries the plugin's own error text.
		assertTrue(new String(answer.getBody()).contains("Unknown Case 'sideways'"));
	}

	@Test
	void testPluginConnectionAnswersForThePlugin() {
		assertEquals("{\"message\":\"OK\"}", testConnection("Case=lower").getBody());
		ResponseEntity<String> refused = testConnection("Case=sideways");
		assertEquals(500, refused.getStatusCode().value());
		assertTrue(refused.getBody().contains("Unknown Case"));
	}

	@Test
	void versionBuildBranchAndToolsJarSize() {
		assertEquals("1.0", get("/rc/version"));
		assertEquals("Head", get("/rc/buildbranch"));
		assertEquals("ibis_tools.jar=5", get("/rc/ibisToolsJarSize").strip());
	}

	@Test
	void allowListRefusesOtherAddresses() throws IOException {
		assertTrue(get("/rc/healthcheck").contains("OK"));
		try (Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), port, InetAddress.getByName("127.0.0.2"), 0)) {
			OutputStream out = socket.getOutputStream();
			out.write("GET /rc/healthcheck HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n\r\n".getBytes());
			out.flush();
			String answer = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(answer.startsWith("HTTP/1.1 403"), answer);
			assertTrue(answer.contains("{\"message\":\"FORBIDDEN\"}"), answer);
		}
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void updateJarsStoresTheFilesAndRestarts() throws Exception {
		MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
		parts.add("new1", RemoteConnector.file("a.jar", "first"));
		parts.add("plugins2", RemoteConnector.file("b.jar", "second"));
		String answer = connector.client.post().uri("/rc/updateJars").contentType(MediaType.MULTIPART_FORM_DATA)
				.body(parts).retrieve().body(String.class);
		assertTrue(answer.contains("File uploaded successfully"), answer);
		// The upload ends the process with exit code 0.
		assertEquals(0, connector.awaitExit());
		// The part named new1 lands in lib/new and plugins2 in lib/new/plugins.
		assertEquals("first", Files.readString(home.resolve("lib/new/a.jar")));
		assertEquals("second", Files.readString(home.resolve("lib/new/plugins/b.jar")));
		assertTrue(Files.exists(home.resolve("restarted.txt")));
	}

	private ResponseEntity<byte[]> execute(String pluginProperties, String message) {
		MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
		// The size fields describe one message and two property parts in, and one of each out,
		// matching the parts added below.
		parts.add("inSize", "1");
		parts.add("inPropSize", "2");
		parts.add("outSize", "1");
		parts.add("outPropSize", "1");
		parts.add("message", RemoteConnector.file("message", message));
		parts.add("property", RemoteConnector.file("properties", pluginProperties));
		// The second property part holds the plugin class name; the properties part comes before
		// it, in the order the parts were added.
		parts.add("property", RemoteConnector.file("class", PLUGIN));
		return connector.client.post().uri("/rc/execute").contentType(MediaType.MULTIPART_FORM_DATA)
				.body(parts).retrieve().toEntity(byte[].class);
	}

	private ResponseEntity<String> testConnection(String properties) {
		MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
		form.add("className", PLUGIN);
		form.add("propertyHandler", properties);
		return connector.client.post().uri("/rc/testpluginconnection").contentType(MediaType.APPLICATION_FORM_URLENCODED)
				.body(form).retrieve().toEntity(String.class);
	}

	private String get(String path) {
		return connector.client.get().uri(path).retrieve().body(String.class);
	}

	private static Map<String, String> unzipGunzip(byte[] zip) throws IOException {
		Map<String, String> entries = new HashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
				// ZipInputStream's readAllBytes reads only the current entry, and each entry is
				// itself a gzip stream.
				InputStream gz = new GZIPInputStream(new ByteArrayInputStream(in.readAllBytes()));
				entries.put(entry.getName(), new String(gz.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return entries;
	}
}
