/*
 * Reads the producer id, access key and secret key from the ons.* properties. Startup fails if any
 * is missing, because the placeholders have no defaults.
 */
package com.valdanix.msg.pub.ons;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * Account settings shared by the three message-service publishers.
 */
@Configuration
public class OnsConfig {

	@Value("${ons.producerId}")
	private String producerId;

	@Value("${ons.accessKey}")
	private String accessKey;

	@Value("${ons.secretKey}")
	private String secretKey;

	public String getProducerId() {
		return producerId;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

}
