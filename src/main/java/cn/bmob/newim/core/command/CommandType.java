/*
 * Maps each protocol command to its numeric code and back. fromValue scans every constant in
 * declaration order.
 */
package cn.bmob.newim.core.command;

public enum CommandType
{
	/**
	 * Also the fallback of fromValue, so both code 0 and any unmatched code map here.
	 */
	NULL(0x0),
	
	/** 验证报文 */
	AUTH(0x7),
	
	/** 验证响应报文 */
	AUTH_REPLY(0x8),
	
	/** 心跳包 */
	HAND_SHAKE(0x9),
	
	/** 心跳包回复报文*/
	HAND_SHAKE_REPLY(0xA),
	
	/** 发送消息报文*/
	SEND_MESSAGE(0xB),

	MESSAGE_REPLY(0xC),

	/** 接收消息报文*/
	RECEIVE_MESSAGE(0xD);

	private int value;

	private CommandType(int value)
	{
		this.value = value;
	}

	public final int getValue()
	{
		return this.value;
	}

	public static final CommandType fromValue(int value)
	{
		for (CommandType t : CommandType.values())
		{
			if (t.getValue() == value)
				return t;
		}
		
		// An unmatched code such as 0xE gives NULL, never null or an exception.
		return NULL;
	}
}
