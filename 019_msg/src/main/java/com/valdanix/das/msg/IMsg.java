package com.valdanix.das.msg;

/**
 * A message sent by a device.
 */
public interface IMsg {

	/** Device type, e.g. "vehic" or "ET100". */
	String getSourceDeviceType();

	String getSourceDeviceId();

	/** Kind of message within the device type, e.g. "33" for a vehicle's GPS position. */
	String getMsgCode();

}
