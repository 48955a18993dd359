package cn.bmob.newim.core.type;

public enum CommandType
{
	NULL(0x0),
	
	/** 验证报文 */
	AUTH(0x7),
	
	/** 验证响应报文 */
	AUTH_REPLY(0x8),
	
	/** 心跳包 */
	HANDSKAKE(0x9),
	
	/** 心跳包回复报文*/
	HANDSKAKE_REPLY(0xA),
	
	/** 发送消息报文*/
	SEND_MESSAGE(0xB),
	
	/** 发送消息回复报文*/
	MESSAGE_REPLY(0xC),
	
	/** 接收消息报文*/
	RECEIVE_MESSAGE(0xD);
	
	/**
	 * The number is accepted here but not stored, so there is no lookup by value.
	 */
	CommandType(int value)
	{
		
	}
	
}
