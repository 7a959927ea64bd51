/*
 * Publishes an IMsg through the ONS TCP factory of RocketMQUtil and logs the start and end of each
 * send. The public publish fixes topic and tag and derives the message key from the source device;
 * the private overload builds the message, sends it synchronously and logs the key on success.
 * Every send builds a new factory from the OnsConfig keys and the TcpConfig address, then a new
 * producer, so no producer state is held between calls.
 */
package com.valdanix.msg.pub.ons.tcp;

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
 * tcp接口基于ons的实现
 *
 */
@Service(OnsTcpPublishServiceImpl.BEAN_NAME)
public class OnsTcpPublishServiceImpl implements IPublishService {
	public static final String BEAN_NAME = "OnsTcpPublishServiceImpl";
	private static Logger logger = LoggerFactory.getLogger(OnsTcpPublishServiceImpl.class);

	@Autowired
	private OnsConfig onsConfig;
	@Autowired
	private TcpConfig tcpConfig;

	@Override
	public void publish(IMsg iMsg, String topic) {
		// 使用固定的topic，忽略传入的topic
		topic = "TOP_VORTEX_TEST";
		// The key joins device type and device id with no separator, so type "TV" and id "42" give
		// "TV42"; unlike the fixed keys of the HTTP and MQTT classes, this lets a message be
		// located later by its source device.
		String deviceId = iMsg.getSourceDeviceType() + iMsg.getSourceDeviceId();
		this.publish(iMsg, topic, "tag_tcp", deviceId);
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
		logger.info("publish start");
		try {
			producer.syncSend(msg);
		} catch (Exception e) {
			logger.error("publish exception " + e.toString(), e);
			throw new RuntimeException("publish exception", e);
		}
		// Logged once the send succeeded.
		logger.info("published end: tcp key[{}]", key);
	}
	
	private IProducer getProducer() {
		logger.info("getProducer start");
		IFactory factory = this.getFactory();
		return factory.createProducer(new IProducerConfig() {

			@Override
			public String getProducerId() {
				return onsConfig.getProducerId();
			}

		});
	}
	
	private IFactory getFactory() {
		return RocketMQUtil.createOnsTcpFactory(onsConfig.getAccessKey(), onsConfig.getSecretKey(), tcpConfig.getTcpAddr());
	}

}
