/*
 * Receives device messages from the device management service and republishes the vehicle GPS ones
 * through the TCP publisher. At startup it takes the shared service from MsgSubConfig and
 * registers itself as the callback. In onSuccess, a message is dropped unless its device has an
 * owner and its device type and code map to a business type. The topic is then built from the
 * business type and the owner. Errors delivered through the subscription are only logged.
 */
package com.valdanix.msg.sub;

import com.valdanix.Callback;
import com.valdanix.common.util.StringUtils;
import com.valdanix.das.msg.IMsg;
import com.valdanix.dms.IDeviceManageService;
import com.valdanix.msg.pub.IPublishService;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SubscribeServiceImpl implements Callback<IMsg> {

	private static Logger logger = LoggerFactory.getLogger(SubscribeServiceImpl.class);

	@Autowired
	private MsgSubConfig msgSpsConfig;

	private IDeviceManageService dms;

	/**
	 * Bound by bean name, so putting the other BEAN_NAME values here would switch to the HTTP or
	 * MQTT implementation.
	 */
	@Resource(name = "OnsTcpPublishServiceImpl")
	private IPublishService publishService;

	@PostConstruct
	private void init() {
		dms = msgSpsConfig.getDms();
		// Registers this object as the callback, after which the service calls onSuccess and
		// onFailure.
		dms.subscribeMsgByDeviceTypes(this, null);
		logger.info("message sps service init");
	}

	@Override
	public void onFailure(Throwable t) {
		logger.error(t.toString(), t);
	}

	@Override
	public void onSuccess(IMsg iMsg) {
		logger.info("onSuccess:{}", iMsg.toString());

		String sourceDeviceType = iMsg.getSourceDeviceType();
		String sourceDeviceId = iMsg.getSourceDeviceId();
		String msgCode = iMsg.getMsgCode();

		// The lookup key is the device type followed by the id with no separator, matching the key
		// the TCP publisher puts on the message.
		String ownerId = dms.getOwnerIdByDeviceId(sourceDeviceType + sourceDeviceId);
		if (StringUtils.isBlank(ownerId)) {
			logger.error("no owner for device[{}]", sourceDeviceType + sourceDeviceId);
			return;
		}

		String businessType = getBusinessType(sourceDeviceType, msgCode);
		if (StringUtils.isBlank(businessType)) {
			logger.error("msg has no matched businessType will not publish");
			return;
		}

		// For example, business type vehicleGps with owner 42 gives topic vehicleGps_42, though
		// the publishers shown replace the topic with their own fixed one.
		String topic = businessType + "_" + ownerId; // 由业务类型加ownerid组成
		
		publishService.publish(iMsg, topic);
	}

	/**
	 * Returns vehicleGps when isVehicleGps matches and null otherwise, and the null makes
	 * onSuccess stop before publishing.
	 */
	private String getBusinessType(String sourceDeviceType, String msgCode) {

		boolean isVehicleGps = this.isVehicleGps(sourceDeviceType, msgCode);
		if (isVehicleGps){
			return "vehicleGps";
		}

		return null;
	}

	/** 判断是否车辆gps数据
	 * @param sourceDeviceType
	 * @param msgCode
	 * @return
	 */
	private boolean isVehicleGps(String sourceDeviceType, String msgCode) {
		// Comparisons are case-insensitive and called on the literals, so a null type or code
		// cannot throw. Each known type accepts one code: vehic with 33, ET100 with 22. A known
		// type with another code returns false without a warning, and the warning is logged only
		// for other types, including null.
		boolean isGpsData = false;
		if ("vehic".equalsIgnoreCase(sourceDeviceType)) {
			if ("33".equalsIgnoreCase(msgCode)) {
				isGpsData = true;
			}
		} else if ("ET100".equalsIgnoreCase(sourceDeviceType)) {
			if ("22".equalsIgnoreCase(msgCode)) {
				isGpsData = true;
			}
		}
		else {
			logger.warn("will not process for sourceDeviceType[{}] msgCode[{}]", sourceDeviceType, msgCode);
		}
		return isGpsData;
	}

}
