package com.valdanix.util.rocketmq;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Factories for the three ways into the message service: TCP, HTTP and MQTT.
 * <p>
 * A factory is kept per endpoint and account, and each factory keeps its producers per producer id, so
 * that a caller asking for a factory and a producer for every message still starts each producer once.
 */
public final class RocketMQUtil {

	private static final Map<String, IFactory> FACTORIES = new ConcurrentHashMap<>();

	private RocketMQUtil() {
	}

	/**
	 * @param addr name server address, host:port
	 */
	public static IFactory createOnsTcpFactory(String accessKey, String secretKey, String addr) {
		return factory("tcp|" + accessKey + "|" + secretKey + "|" + addr,
				producerId -> new OnsTcpProducer(accessKey, secretKey, addr, producerId));
	}

	/**
	 * @param addr HTTP endpoint, e.g. http://host:port
	 */
	public static IFactory createOnsHttpFactory(String accessKey, String secretKey, String addr) {
		return factory("http|" + accessKey + "|" + secretKey + "|" + addr,
				producerId -> new OnsHttpProducer(accessKey, secretKey, addr));
	}

	/**
	 * @param endpoint MQTT server URI, e.g. tcp://host:1883
	 * @param clientId the MQTT client id this sender connects as
	 */
	public static IFactory createOnsMqttFactory(String accessKey, String secretKey, String endpoint, String clientId) {
		Map<String, IProducer> connection = new ConcurrentHashMap<>();
		return factory("mqtt|" + accessKey + "|" + secretKey + "|" + endpoint + "|" + clientId,
				producerId -> connection.computeIfAbsent(clientId,
						id -> new OnsMqttProducer(accessKey, secretKey, endpoint, clientId)));
	}

	private static IFactory factory(String key, Function<String, IProducer> creator) {
		return FACTORIES.computeIfAbsent(key, k -> {
			Map<String, IProducer> producers = new ConcurrentHashMap<>();
			return config -> producers.computeIfAbsent(config.getProducerId(), creator);
		});
	}

}
