/*
 * Wraps the message service's TCP producer. The constructor builds it from properties holding the
 * producer id, the access and secret keys and the name-server address, with message tracing off.
 * It then starts the producer, so syncSend can send right away.
 */
package com.valdanix.util.rocketmq;

import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.Producer;
import com.aliyun.openservices.ons.api.PropertyKeyConst;
import com.valdanix.util.rocketmq.msg.RocketMsg;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Sends over the message service's TCP protocol with its client; started when made.
 */
class OnsTcpProducer implements IProducer {

	private final Producer producer;

	OnsTcpProducer(String accessKey, String secretKey, String addr, String producerId) {
		Properties properties = new Properties();
		properties.setProperty(PropertyKeyConst.ProducerId, producerId);
		properties.setProperty(PropertyKeyConst.AccessKey, accessKey);
		properties.setProperty(PropertyKeyConst.SecretKey, secretKey);
		properties.setProperty(PropertyKeyConst.NAMESRV_ADDR, addr);
		properties.setProperty(PropertyKeyConst.MsgTraceSwitch, "false");
		producer = ONSFactory.createProducer(properties);
		producer.start();
	}

	@Override
	public void syncSend(RocketMsg msg) {
		// Topic, tag, key and UTF-8 content go into one Message. The result that send returns is
		// not kept.
		producer.send(new Message(msg.getTopic(), msg.getTags(), msg.getKeys(), msg.getContent().getBytes(StandardCharsets.UTF_8)));
	}

}
