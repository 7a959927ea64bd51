package com.valdanix.util.rocketmq;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Factories for the three ways into the message service: TCP, HTTP and MQTT.
 * <p>
 * A factory is kept per endpoint and account, and each factory keeps its producers per producer id (MQTT:
 * per client id), so that a caller asking for a factory and a producer for every message still starts each
 * producer once.
 */
public final class RocketMQUtil {

	private static final Map<String, IFactory> FACTORIES = new ConcurrentHashMap<>();

	private RocketMQUtil() {
	}

	/**
	 * @param addr name server address, host:port
	 */
	public static IFactory createOnsTcpFactory(String accessKey, String secretKey, String addr) {
		return factory("tcp|" + accessKey + "|" + secretKey + "|" + addr, IProducerConfig::getProducerId,
				producerId -> new OnsTcpProducer(accessKey, secretKey, addr, producerId));
	}

	/**
	 * @param addr HTTP endpoint, e.g. http://host:port
	 */
	public static IFactory createOnsHttpFactory(String accessKey, String secretKey, String addr) {
		return factory("http|" + accessKey + "|" + secretKey + "|" + addr, IProducerConfig::getProducerId,
				producerId -> new OnsHttpProducer(accessKey, secretKey, addr));
	}

	/**
	 * @param endpoint MQTT server URI, e.g. tcp://host:1883
	 * @param clientId the MQTT client id this sender connects as
	 */
	public static IFactory createOnsMqttFactory(String accessKey, String secretKey, String endpoint, String clientId) {
		// One connection per client id, whatever the producer id.
		return factory("mqtt|" + accessKey + "|" + secretKey + "|" + endpoint + "|" + clientId, config -> clientId,
				id -> new OnsMqttProducer(accessKey, secretKey, endpoint, clientId));
	}

	/**
	 * @param producerKey the key under which a producer is kept and shared within the factory
	 */
	private static IFactory factory(String key, Function<IProducerConfig, String> producerKey,
			Function<String, IProducer> creator) {
		return FACTORIES.computeIfAbsent(key, k -> {
			Map<String, IProducer> producers = new ConcurrentHashMap<>();
			return config -> producers.computeIfAbsent(producerKey.apply(config), creator);
		});
	}

}
