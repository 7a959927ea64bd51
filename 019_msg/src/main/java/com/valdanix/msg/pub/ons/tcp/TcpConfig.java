/*
 * Holds the ons.tcp.addr property, which the TCP publisher passes to createOnsTcpFactory on every
 * send.
 */
package com.valdanix.msg.pub.ons.tcp;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TcpConfig {

	@Value("${ons.tcp.addr}")
	private String tcpAddr;

	public String getTcpAddr() {
		return tcpAddr;
	}

}
