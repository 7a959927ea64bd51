package com.valdanix.util.rocketmq;

/**
 * Settings of one producer.
 */
public interface IProducerConfig {

	/** The producer (group) id the message service knows this sender by. */
	String getProducerId();

}
