package com.valdanix.util.rocketmq;

/**
 * Makes producers for one message-service endpoint.
 */
public interface IFactory {

	IProducer createProducer(IProducerConfig config);

}
