/*
 * Creates the device management service once, after the ZooKeeper connect string is injected, and
 * exposes that single instance for the subscriber to share.
 */
package com.valdanix.msg.sub;

import com.valdanix.dms.DMS;
import com.valdanix.dms.IDeviceManageService;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MsgSubConfig {

	@Value("${zookeeper.connectString}")
	private String zkConnectString;

	private IDeviceManageService dms;

	@PostConstruct
	public void init() {
		dms = DMS.getService(zkConnectString);
	}

	public IDeviceManageService getDms() {
		return dms;
	}

}
