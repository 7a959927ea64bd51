/*
 * Publishes an IMsg through the ONS MQTT factory of RocketMQUtil and addresses each message to one
 * configured client. The public publish fixes topic, tag and key; the private overload turns the
 * message into text with Util.pojo2String, sets the target client and sends it synchronously. Each
 * call builds a new factory from the OnsConfig keys plus the MqttConfig endpoint and first client
 * id, then a new producer from it, so nothing is shared between sends.
 */
package com.valdanix.msg.pub.ons.mqtt;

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
 * mqtt接口实现
 *
 */
@Service(OnsMqttPublishServiceImpl.BEAN_NAME)
public class OnsMqttPublishServiceImpl implements IPublishService {
	public static final String BEAN_NAME = "OnsMqttPublishServiceImpl";
	private static Logger logger = LoggerFactory.getLogger(OnsMqttPublishServiceImpl.class);

	@Autowired
	private OnsConfig onsConfig;
	@Autowired
	private MqttConfig mqttConfig;

	@Override
	public void publish(IMsg iMsg, String topic) {
		// 使用固定的topic，忽略传入的topic
		topic = "TOP_VORTEX_TEST";
		this.publish(iMsg, topic, "tag_mqtt", "key_mqtt");
	}
	
	/**
	 * 发送方法, 可带过滤参数, 定向发送至配置的客户端
	 * @param iMsg msg实体
	 * @param topic 主题
	 * @param tag 过滤
	 * @param key 为后期定位消息准备的key
	 */
	private void publish(IMsg iMsg,String topic,String tag,String key) {
		IProducer producer = this.getProducer();
		RocketMsg msg = new RocketMsg(topic);
		msg.setContent(Util.pojo2String(iMsg));
		msg.setTags(tag); // 设置tag过滤
		msg.setKeys(key);
		// The target is the second client id, while getFactory passes the first; the two
		// MqttConfig ids are used in different places, and swapping them changes which client the
		// message is addressed to.
		msg.setTargetClientId(mqttConfig.getClientId2());

		try {
			// Send errors are logged and passed on to the caller.
			producer.syncSend(msg);
		} catch (Exception e) {
			logger.error("publish exception " + e.toString(), e);
			// Unlike the HTTP and TCP variants, the wrapping exception's message also includes the
			// cause's text after "publish exception".
			throw new RuntimeException("publish exception " + e.toString(), e);
		}
	}
	
	private IProducer getProducer() {
		IFactory factory = this.getFactory();
		return factory.createProducer(new IProducerConfig() {

			@Override
			public String getProducerId() {
				return onsConfig.getProducerId();
			}

		});
	}
	
	private IFactory getFactory() {
		return RocketMQUtil.createOnsMqttFactory(onsConfig.getAccessKey(), onsConfig.getSecretKey(), mqttConfig.getServerEndpoint(), mqttConfig.getClientId1());
	}

}
