/*
 * Binds three ons.mqtt properties: the endpoint and clientId1 build the MQTT factory, while
 * clientId2 becomes the target client of every outgoing message.
 */
package com.valdanix.msg.pub.ons.mqtt;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MqttConfig {

	@Value("${ons.mqtt.serverEndpoint}")
	private String serverEndpoint;

	@Value("${ons.mqtt.clientId1}")
	private String clientId1;

	@Value("${ons.mqtt.clientId2}")
	private String clientId2;

	public String getServerEndpoint() {
		return serverEndpoint;
	}

	public String getClientId1() {
		return clientId1;
	}

	public String getClientId2() {
		return clientId2;
	}

}
