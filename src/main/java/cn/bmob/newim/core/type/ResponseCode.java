/*
 * Status codes grouped by numeric range, each paired with a message string: 20000 for normal
 * running, 202xx for parameter errors, a 203xx group, and 21xxx for SDK errors.
 */
package cn.bmob.newim.core.type;

/**
 * 
 *         20000 - 某些正常运行的状态码 <br/>
 *         20200 - 使用错误的错误码 <br/>
 *         21000 - sdk错误码 <br/>
 * 
 */
public enum ResponseCode
{
	/**20000 - 某些正常运行的状态码*/
	SUCCESS(20000, "\u6210\u529f"),

	/**20200 - 使用错误的错误码*/
	ERROR_AUTH_PARAMS(20201, "\u9a8c\u8bc1\u53c2\u6570\u9519\u8bef"),
	ERROR_HANDSHAKE_PARAMS(20202, "\u5fc3\u8df3\u53c2\u6570\u9519\u8bef"),
	ERROR_SEND_MESSAGE_PARAMS(20203, "\u53d1\u9001\u6d88\u606f\u53c2\u6570\u9519\u8bef"),

	/**
	 * The 20301 to 20304 codes form a group that the range list in the enum's Javadoc does not
	 * mention.
	 */
	ERROR_UNKOWN_PACKAGE_TYPE(20301, "\u672a\u77e5\u7684\u5305\u7c7b\u578b"),
	ERROR_AUTH_INIT(20302, "\u8fdb\u884c\u8be5\u64cd\u4f5c\u524d\u5148\u8fdb\u884cauth\u64cd\u4f5c"),
	ERROR_AUTH_INIT_REDIS(20303, "auth\u9636\u6bb5\u521d\u59cb\u5316app\u65f6\u83b7\u53d6redis\u9519\u8bef"),
	ERROR_AUTH_PARAMS_NULL(20304, "auth\u4f20\u5165\u7684\u53c2\u6570\u6709\u7a7a\u503c"),

	/**21000 - sdk错误码*/
	ERROR_SDK_CONNECT_ERROR(21000, "\u8fde\u63a5\u5931\u8d25"),
	ERROR_SDK_AUTH_ERROR(21001, "auth\u9a8c\u8bc1\u9519\u8bef"),
	ERROR_SDK_PARAMS_NULL(21002, "\u53c2\u6570\u4e3a\u7a7a"),
	ERROR_SDK_MESSAGE_NULL(21004, "\u53d1\u9001\u5185\u5bb9\u4e3a\u7a7a"),
	ERROR_SDK_NO_NETWORK(21005, "\u65e0\u7f51\u7edc\u8fde\u63a5"),
	ERROR_SDK_NO_LOGIN(21006, "\u7528\u6237\u672a\u767b\u5f55"),
	ERROR_SDK_MESSAGE_TYPE_NULL(21007, "\u6d88\u606f\u7c7b\u578b\u4e3a\u7a7a"),
	/**
	 * This 21003 entry comes after 21007, so declaration order, and therefore ordinal, does not
	 * follow numeric code order. The extra semicolon is an empty declaration.
	 */
	ERROR_SDK_SOCKET_CLOSE(21003, "socket\u672a\u8fde\u63a5");;

	ResponseCode(int code, String message)
	{

	}
}
