/*
 * Central compile-time constants for the messaging client: a debug tag and flag, a default server
 * address and two ports, HTTP endpoint strings built from them, and protocol, device-type and
 * reconnect-action identifiers.
 */
package cn.bmob.newim.core;

public class IMConfig {

	public static final String TAG="smile";
	
	public static final boolean DEBUG=true;
	
	public static final String DEFAULT_IP = "192.168.1.60";
	
	public static final int DEFAULT_PORT = 10010;

	public static final int DEFAULT_PORT2 = 8086;

	/**
	 * HTTP endpoints use DEFAULT_PORT2, not DEFAULT_PORT.
	 */
	public static final String DEFAULT_HOST = "http://" + DEFAULT_IP + ":" + DEFAULT_PORT2;

	/**
	 * Ends in '?' so a query string can be appended directly.
	 */
	public final static String OFFLINE_ADDRESS = DEFAULT_HOST + "/getOfflineMsg?";

	public static final String SERVICE_ADDRESS = DEFAULT_HOST + "/getServer?";
	
	public final static int DEFAULT_PROTOCOL_VERSION = 1;

	public final static String DEFAULT_DEVICE_TYPE = "android";

	public final static String RECONNECT_ACTION = "cn.bmob.action.RECONNECT";

}
