/*
 * Holds the ons.http.addr property, which the HTTP publisher passes to createOnsHttpFactory on
 * every send.
 */
package com.valdanix.msg.pub.ons.http;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class HttpConfig {

	@Value("${ons.http.addr}")
	private String httpAddr;

	public String getHttpAddr() {
		return httpAddr;
	}

}
