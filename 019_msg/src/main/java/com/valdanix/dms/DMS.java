package com.valdanix.dms;

/**
 * Entry point to the device-management service.
 */
public final class DMS {

	private DMS() {
	}

	/**
	 * @param connectString host:port of the service; of a comma separated list the first is used
	 */
	public static IDeviceManageService getService(String connectString) {
		return new HttpDeviceManageService(connectString.split(",")[0].trim());
	}

}
