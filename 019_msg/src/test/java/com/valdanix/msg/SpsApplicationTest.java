package com.valdanix.msg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.aliyun.ons.stub.OnsServer;
import com.valdanix.das.msg.IMsg;
import com.valdanix.dms.stub.DmsServer;
import com.valdanix.msg.pub.IPublishService;
import com.valdanix.msg.pub.ons.OnsConfig;
import com.valdanix.msg.pub.ons.http.HttpConfig;
import com.valdanix.msg.pub.ons.http.OnsHttpPublishServiceImpl;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.FileSystemUtils;

/**
 * Runs the app against the device-management and message-service stand-ins (started here on free ports)
 * and the MQTT broker on 127.0.0.1:1883.
 */
@SpringBootTest
class SpsApplicationTest {

	/**
	 * The topic that published messages are expected on, and the base of the MQTT point-to-point
	 * topic.
	 */
	private static final String TOPIC = "TOP_VORTEX_TEST";
	/**
	 * Unique per run. It is the app's second MQTT client id and the suffix of the receiving topic,
	 * and with -sub it is also the subscriber's own client id.
	 */
	private static final String RECEIVER = "sps-test-receiver-" + System.nanoTime();

	private static final DmsServer dms;
	private static final OnsServer ons;
	private static final int onsHttpPort;
	private static final int namesrvPort;
	private static final Path onsStore;

	static {
		// Any failure while starting the servers becomes an IllegalStateException, which fails the
		// loading of the class.
		try {
			// Port 0 lets the device server choose a free port, read back later with getPort.
			dms = new DmsServer(0);
			namesrvPort = freePort();
			onsHttpPort = freePort();
			onsStore = Files.createTempDirectory("ons-stub");
			// The message service gets a name-server port, a broker port and an HTTP port, all
			// chosen just before.
			ons = new OnsServer(onsStore.toString(), namesrvPort, brokerPort(), onsHttpPort);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@DynamicPropertySource
	static void addresses(DynamicPropertyRegistry registry) {
		// These suppliers read ports set by the static block, which has already run by the time
		// Spring evaluates them.
		registry.add("zookeeper.connectString", () -> "127.0.0.1:" + dms.getPort());
		registry.add("ons.tcp.addr", () -> "127.0.0.1:" + namesrvPort);
		registry.add("ons.http.addr", () -> "http://127.0.0.1:" + onsHttpPort);
		// The sender's client id gets its own clock suffix, so it differs from the receiver's.
		registry.add("ons.mqtt.clientId1", () -> "sps-test-sender-" + System.nanoTime());
		registry.add("ons.mqtt.clientId2", () -> RECEIVER);
	}

	@AfterAll
	static void stop() throws IOException {
		dms.stop();
		ons.shutdown();
		// Removes the message store directory created for the server.
		FileSystemUtils.deleteRecursively(onsStore);
	}

	@Autowired
	private ApplicationContext context;

	@Test
	void gpsMessagesOfOwnedDevicesArePublishedOverTcp() throws Exception {
		// Owners are registered before the feed so that both messages qualify for sending.
		dms.setOwner("vehic1001", "42");
		dms.setOwner("ET100888", "43");
		dms.feed("{\"sourceDeviceType\":\"vehic\",\"sourceDeviceId\":\"1001\",\"msgCode\":\"33\",\"lat\":31.5}");
		dms.feed("{\"sourceDeviceType\":\"ET100\",\"sourceDeviceId\":\"888\",\"msgCode\":\"22\"}");

		// The key is device type followed by id: vehic and 1001 give vehic1001.
		Map<String, String> sent = awaitMessage("vehic1001");
		assertEquals(TOPIC, sent.get("topic"));
		// Messages published over TCP carry the tag tag_tcp and the fed JSON unchanged as their
		// body.
		assertEquals("tag_tcp", sent.get("tags"));
		assertEquals("{\"sourceDeviceType\":\"vehic\",\"sourceDeviceId\":\"1001\",\"msgCode\":\"33\",\"lat\":31.5}", sent.get("body"));
		assertEquals("tag_tcp", awaitMessage("ET100888").get("tags"));
	}

	@Test
	void otherMessagesAndDevicesWithoutOwnerAreSkipped() throws Exception {
		dms.setOwner("vehic1003", "42");
		dms.setOwner("truck1004", "42");
		dms.setOwner("ET100777", "43");
		dms.feed("{\"sourceDeviceType\":\"vehic\",\"sourceDeviceId\":\"1002\",\"msgCode\":\"33\"}"); // no owner
		dms.feed("{\"sourceDeviceType\":\"vehic\",\"sourceDeviceId\":\"1003\",\"msgCode\":\"22\"}"); // not GPS for vehic
		dms.feed("{\"sourceDeviceType\":\"truck\",\"sourceDeviceId\":\"1004\",\"msgCode\":\"33\"}"); // unknown type
		dms.feed("{\"sourceDeviceType\":\"ET100\",\"sourceDeviceId\":\"777\",\"msgCode\":\"22\"}"); // GPS, sent

		// Messages are handled in order, so the ET100 one arriving means the others were handled.
		awaitMessage("ET100777");
		// Collects the keys of all messages on the topic, including those from other tests; none
		// of the three skipped devices may appear.
		List<String> keys = ons.messages(TOPIC).stream().map(m -> m.get("keys")).collect(Collectors.toList());
		assertFalse(keys.contains("vehic1002"));
		assertFalse(keys.contains("vehic1003"));
		assertFalse(keys.contains("truck1004"));
	}

	@Test
	void httpPublisherPublishes() throws Exception {
		// The HTTP publisher sends under the fixed key key_http with tag tag_http, whatever the
		// device.
		publisher("OnsHttpPublishServiceImpl").publish(new Msg("vehic", "2001", "33"), "ignored");

		Map<String, String> sent = awaitMessage("key_http");
		assertEquals("tag_http", sent.get("tags"));
		assertEquals("{\"sourceDeviceType\":\"vehic\",\"sourceDeviceId\":\"2001\",\"msgCode\":\"33\"}", sent.get("body"));
	}

	@Test
	void failedHttpSendReachesTheCaller() throws Exception {
		// Built outside Spring; its configuration is set by reflection, so only the HTTP address
		// differs from the app's own.
		OnsHttpPublishServiceImpl http = new OnsHttpPublishServiceImpl();
		HttpConfig closed = new HttpConfig();
		// A port just released by freePort has nothing listening on it, so the send fails and the
		// RuntimeException must reach the caller.
		ReflectionTestUtils.setField(closed, "httpAddr", "http://127.0.0.1:" + freePort());
		ReflectionTestUtils.setField(http, "httpConfig", closed);
		ReflectionTestUtils.setField(http, "onsConfig", context.getBean(OnsConfig.class));
		assertThrows(RuntimeException.class, () -> http.publish(new Msg("vehic", "2002", "33"), "ignored"));
	}

	@Test
	void mqttPublisherPublishesToTheTargetClient() throws Exception {
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		// The client id RECEIVER plus -sub keeps this subscriber distinct from the app's receiver
		// client id.
		MqttClient receiver = new MqttClient("tcp://127.0.0.1:1883", RECEIVER + "-sub", new MemoryPersistence());
		receiver.connect();
		try {
			// Subscribes with QoS 1 to the receiver client's point-to-point topic and queues each
			// payload as UTF-8 text.
			receiver.subscribe(TOPIC + "/p2p/" + RECEIVER, 1, (topic, m) -> received.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
			publisher("OnsMqttPublishServiceImpl").publish(new Msg("ET100", "3001", "22"), "ignored");

			// poll returns null if nothing arrives within 10 seconds, which fails the comparison.
			assertEquals("{\"sourceDeviceType\":\"ET100\",\"sourceDeviceId\":\"3001\",\"msgCode\":\"22\"}", received.poll(10, TimeUnit.SECONDS));
		} finally {
			// Disconnecting in finally releases the client id even when the assertion fails.
			receiver.disconnect();
			receiver.close();
		}
	}

	private IPublishService publisher(String name) {
		return context.getBean(name, IPublishService.class);
	}

	private static Map<String, String> awaitMessage(String key) throws InterruptedException {
		// Polls every 100 ms up to 300 times, about 30 seconds, before failing with the missing
		// key.
		for (int i = 0; i < 300; i++) {
			for (Map<String, String> m : ons.messages(TOPIC)) {
				if (key.equals(m.get("keys"))) {
					return m;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no message with key " + key);
	}

	private static int freePort() throws IOException {
		// Binding port 0 lets the system pick a free port; the socket closes on return so the
		// server can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** The broker binds its port, that port - 2 and that port + 1. */
	private static int brokerPort() {
		while (true) {
			// Draws a candidate from 20000 to 39999 and keeps it only if port - 2, port and port +
			// 1 all bind; for 25000 that checks 24998, 25000 and 25001.
			int port = ThreadLocalRandom.current().nextInt(20000, 40000);
			try (ServerSocket a = new ServerSocket(port - 2); ServerSocket b = new ServerSocket(port); ServerSocket c = new ServerSocket(port + 1)) {
				return port;
			} catch (IOException e) {
				// taken, try another
			}
		}
	}

	/**
	 * Minimal IMsg with three fixed fields; the publishers send it as JSON with sourceDeviceType,
	 * sourceDeviceId and msgCode in that order.
	 */
	public static class Msg implements IMsg {
		private final String sourceDeviceType;
		private final String sourceDeviceId;
		private final String msgCode;

		Msg(String sourceDeviceType, String sourceDeviceId, String msgCode) {
			this.sourceDeviceType = sourceDeviceType;
			this.sourceDeviceId = sourceDeviceId;
			this.msgCode = msgCode;
		}

		@Override
		public String getSourceDeviceType() {
			return sourceDeviceType;
		}

		@Override
		public String getSourceDeviceId() {
			return sourceDeviceId;
		}

		@Override
		public String getMsgCode() {
			return msgCode;
		}
	}

}
