/*
 * Starts a context from the empty nested configuration on a random port with
 * @AutoConfigureWebServer and checks that a real server is listening. No handlers are registered,
 * so a request to / that reaches the server is answered with 404, which shows the port is open.
 */
package org.springframework.boot.web.server.test;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;

import org.junit.jupiter.api.Test;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.web.server.context.WebServerApplicationContext;

@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
@AutoConfigureWebServer
class AutoConfigureWebServerTest {

	@Autowired
	WebServerApplicationContext context;

	@Test
	void startsAWebServerThatAnswersOnItsPort() throws IOException {
		int port = this.context.getWebServer().getPort();
		assertThat(port).isPositive();
		HttpURLConnection connection = (HttpURLConnection) URI.create("http://127.0.0.1:" + port + "/")
			.toURL()
			.openConnection();
		assertThat(connection.getResponseCode()).isEqualTo(404);
	}

	/**
	 * Gives the test a configuration with no beans of its own, so the server comes only from the
	 * test annotations.
	 */
	@SpringBootConfiguration
	static class Config {

	}

}
