package com.valdanix.util.rocketmq;

import com.valdanix.util.rocketmq.msg.RocketMsg;

public interface IProducer {

	/**
	 * Sends the message and returns once the message service has taken it.
	 */
	void syncSend(RocketMsg msg) throws Exception;

}
