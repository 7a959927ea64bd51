package com.valdanix.msg.pub;

import com.valdanix.das.msg.IMsg;

/**
 * Publishes one message; the shown implementations override the topic with a fixed one.
 */
public interface IPublishService {

	/**
	 * 发布消息至某个topic
	 * @param topic
	 * @param msg
	 */
	void publish(IMsg msg,String topic);

}
