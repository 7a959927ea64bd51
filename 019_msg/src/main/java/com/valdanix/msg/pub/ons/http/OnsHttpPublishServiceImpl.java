/*
 * Publishes an IMsg as a text message through a producer from the HTTP factory of RocketMQUtil,
 * using the access and secret keys from OnsConfig and the address from HttpConfig. The public
 * publish fixes topic, tag and key, then the private overload builds the message and sends it
 * synchronously. Every call goes through getFactory and then getProducer, so each message gets a
 * new factory and producer and no producer state is kept between calls.
 */
package com.valdanix.msg.pub.ons.http;

import com.valdanix.das.msg.IMsg;
import com.valdanix.msg.pub.IPublishService;
import com.valdanix.msg.pub.ons.OnsConfig;
import com.valdanix.util.rocketmq.IFactory;
import com.valdanix.util.rocketmq.IProducer;
import com.valdanix.util.rocketmq.IProducerConfig;
import com.valdanix.util.rocketmq.RocketMQUtil;
import com.valdanix.util.rocketmq.Util;
import com.valdanix.util.rocketmq.msg.RocketMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * http接口基于ons的实现
 *
 */
@Service(OnsHttpPublishServiceImpl.BEAN_NAME)
public class OnsHttpPublishServiceImpl implements IPublishService {
	public static final String BEAN_NAME = "OnsHttpPublishServiceImpl";
	private static Logger logger = LoggerFactory.getLogger(OnsHttpPublishServiceImpl.class);

	@Autowired
	private OnsConfig onsConfig;
	@Autowired
	private HttpConfig httpConfig;

	@Override
	public void publish(IMsg iMsg, String topic) {
		// 使用固定的topic，忽略传入的topic
		topic = "TOP_VORTEX_TEST";
		// Tag and key are fixed literals, so every message from this class carries the same key
		// value.
		this.publish(iMsg, topic, "tag_http", "key_http");
	}
	
	/**
	 * 发送方法, 可带过滤参数
	 * @param iMsg msg实体
	 * @param topic 主题
	 * @param tag 过滤
	 * @param key 为后期定位消息准备的key
	 */
	private void publish(IMsg iMsg, String topic, String tag, String key) {
		IProducer producer = this.getProducer();
		RocketMsg msg = new RocketMsg(topic); 
		msg.setTags(tag); // 设置tag过滤
		msg.setKeys(key);
		msg.setContent(Util.pojo2String(iMsg));
		try {
			// Failures are logged and passed on to the caller.
			producer.syncSend(msg);
		} catch (Exception e) {
			logger.error("publish exception " + e.toString(), e);
			throw new RuntimeException("publish exception", e);
		}
	}
	
	private IProducer getProducer() {
		IFactory factory = this.getFactory();
		// The anonymous config reads the producer id from OnsConfig each time it is asked rather
		// than copying it when the producer is built.
		return factory.createProducer(new IProducerConfig() {

			@Override
			public String getProducerId() {
				return onsConfig.getProducerId();
			}

		});
	}
	
	private IFactory getFactory() {
		return RocketMQUtil.createOnsHttpFactory(onsConfig.getAccessKey(), onsConfig.getSecretKey(), httpConfig.getHttpAddr());
	}

}
