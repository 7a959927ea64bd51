package com.valdanix.util.rocketmq;

import com.valdanix.util.rocketmq.msg.RocketMsg;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Sends over MQTT, connected when made. A message with a target client goes to the topic
 * {topic}/p2p/{targetClientId}, the others to the topic itself; MQTT carries no tag or key.
 * The user name is the access key, the password the HMAC-SHA1 of the client id under the secret key.
 */
class OnsMqttProducer implements IProducer {

	private final MqttClient client;

	OnsMqttProducer(String accessKey, String secretKey, String endpoint, String clientId) {
		try {
			client = new MqttClient(endpoint, clientId, new MemoryPersistence());
			MqttConnectOptions options = new MqttConnectOptions();
			options.setUserName(accessKey);
			options.setPassword(sign(clientId, secretKey).toCharArray());
			options.setAutomaticReconnect(true);
			client.connect(options);
		} catch (MqttException e) {
			throw new IllegalStateException("cannot connect to " + endpoint, e);
		}
	}

	private static String sign(String text, String secretKey) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void syncSend(RocketMsg msg) throws MqttException {
		String topic = msg.getTargetClientId() == null ? msg.getTopic() : msg.getTopic() + "/p2p/" + msg.getTargetClientId();
		client.publish(topic, msg.getContent().getBytes(StandardCharsets.UTF_8), 1, false);
	}

}
