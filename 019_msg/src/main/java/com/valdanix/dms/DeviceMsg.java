package com.valdanix.dms;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.valdanix.das.msg.IMsg;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A device message as the device-management service delivers it; fields other than the three named
 * ones (the payload, such as a position) are kept and written out again as they came.
 */
class DeviceMsg implements IMsg {

	private String sourceDeviceType;
	private String sourceDeviceId;
	private String msgCode;
	private final Map<String, Object> other = new LinkedHashMap<>();

	@Override
	public String getSourceDeviceType() {
		return sourceDeviceType;
	}

	public void setSourceDeviceType(String sourceDeviceType) {
		this.sourceDeviceType = sourceDeviceType;
	}

	@Override
	public String getSourceDeviceId() {
		return sourceDeviceId;
	}

	public void setSourceDeviceId(String sourceDeviceId) {
		this.sourceDeviceId = sourceDeviceId;
	}

	@Override
	public String getMsgCode() {
		return msgCode;
	}

	public void setMsgCode(String msgCode) {
		this.msgCode = msgCode;
	}

	@JsonAnyGetter
	public Map<String, Object> getOther() {
		return other;
	}

	@JsonAnySetter
	public void setOther(String name, Object value) {
		other.put(name, value);
	}

	@Override
	public String toString() {
		return "DeviceMsg[sourceDeviceType=" + sourceDeviceType + ", sourceDeviceId=" + sourceDeviceId + ", msgCode="
				+ msgCode + ", " + other + "]";
	}

}
