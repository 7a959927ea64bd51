package com.valdanix.util.rocketmq;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class Util {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private Util() {
	}

	/**
	 * The object as JSON, the form message contents are sent in.
	 */
	public static String pojo2String(Object pojo) {
		try {
			return MAPPER.writeValueAsString(pojo);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}

}
