package com.valdanix.dms;

import com.valdanix.Callback;
import com.valdanix.das.msg.IMsg;

import java.util.List;

/**
 * The device-management service: delivers device messages and knows who owns each device.
 */
public interface IDeviceManageService {

	/**
	 * Hands every message of the given device types (all types when null) to the callback.
	 */
	void subscribeMsgByDeviceTypes(Callback<IMsg> callback, List<String> deviceTypes);

	/**
	 * @param deviceId device type followed by device id
	 * @return the owner's id, or null when the device has none
	 */
	String getOwnerIdByDeviceId(String deviceId);

}
