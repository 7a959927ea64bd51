/*
 * Publishes each message with the message service's HTTP client: the content as UTF-8 bytes with
 * its tag, sent to a producer the client hands out for the message's topic.
 */
package com.valdanix.util.rocketmq;

import com.aliyun.mq.http.MQClient;
import com.aliyun.mq.http.model.TopicMessage;
import com.valdanix.util.rocketmq.msg.RocketMsg;

import java.nio.charset.StandardCharsets;

/**
 * Sends over the message service's HTTP protocol with its client.
 */
class OnsHttpProducer implements IProducer {

	private final MQClient client;

	OnsHttpProducer(String accessKey, String secretKey, String addr) {
		client = new MQClient(addr, accessKey, secretKey);
	}

	@Override
	public void syncSend(RocketMsg msg) {
		TopicMessage message = new TopicMessage(msg.getContent().getBytes(StandardCharsets.UTF_8), msg.getTags());
		// A null key is left unset rather than passed on.
		if (msg.getKeys() != null) {
			message.setMessageKey(msg.getKeys());
		}
		client.getProducer(msg.getTopic()).publishMessage(message);
	}

}
