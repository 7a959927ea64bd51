/*
 * Holds shared string keys and default values that the property classes use for their field
 * initializers.
 */
package org.springframework.boot.dubbo.common;

public final class DubboConstant {
	/**
	 * These six strings read as setting keys; the shown files do not use them.
	 */
	public static final String GROUP = "group";
	public static final String VERSION = "version";
	public static final String PROTOCOL = "protocol";
	public static final String REGISTER = "register";
	public static final String FILE = "file";
	public static final String SUBSCRIBE = "subscribe";
	public static final String PROTOCOL_ZOOKEEPER = "zookeeper";
	/**
	 * 8 * 1024 * 1024 = 8388608, the payload default for both protocol and provider.
	 */
	public static final int PAYLOAD = 8 * 1024 * 1024;
	public static final String INTERFACE_LOG_FILTER = "interfaceLogFilter";
	public static final boolean VALIDATION = false;
	public static final boolean CHECK = false;
}
