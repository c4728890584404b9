/*
 * Protocol codes shared by the TCP coder and the message classes: direction codes, function IDs,
 * setting states, TLV key strings and component type codes. TCPCoder writes direction and function
 * ID into the frame header as two ASCII decimal digits each, and TypeMatcher branches on the
 * function ID. Several component bytes share a value (0x40, 0x41, 0x42 and 0x43 each appear
 * twice), so their meaning depends on which field they are compared with.
 */
package com.jalvera.port.tcp.code;

/*
 * 消息头共8个字节
 *--------------------------------------------------------------- ---------------------
 *  0-3 消息体字节长度
 *  4-5 方向
 *  6-7 功能ID
 * */
public final  class MessageConstants 
{
	public final static byte DIRECTION_REQUEST = 0x01 ;// 请求
	public final static byte DIRECTION_RESPONSE = 0x02 ;// 应答
	public final static byte DIRECTION_PUSH = 0x03 ;// 推送请求
	public final static byte DIRECTION_PUSH_ACK = 0x04 ;// 推送应答
	public final static byte DIRECTION_PUBLISH = 0x05 ;// 集群广播请求
	public final static byte DIRECTION_PUBLISH_ACK = 0x06 ;// 集群广播应答
	
	/**
	 * Also the single byte TCPCoder writes as a whole heartbeat frame, and the function ID it
	 * checks before choosing that short form.
	 */
	public final static byte FUNCTION_HEART = 0x00 ;// 心跳
	public final static byte FUNCTION_ADDREDD = 0x01 ;// 地址解析
	public final static byte FUNCTION_LOGIN = 0x02 ;// 消息登录
	public final static byte FUNCTION_LOGOUT = 0x03 ;// 注销
	public final static byte FUNCTION_QUERY = 0x04 ;// 查询
	public final static byte FUNCTION_SET = 0x05 ;// 设置
	public final static byte FUNCTION_SYNC = 0x06 ;// 同步
	public final static byte FUNCTION_INVOKE = 0x07 ;// 调用
	public final static byte F_UPGRADE = 0x08 ; // 升级指令
	public final static byte F_UPGRADE_DATA = 0x09 ; // 升级数据
	public final static byte F_HEART_CLIENT = 0x0A ; // 心跳（客户端回复给服务器）
	public final static byte F_TERMINAL_BUS = 0x0B ;// 总线透传
	public final static byte F_GPS = 0x0C; //  坐标信息
	
	/**
	 * The same zero that Head.isInvokeSucc treats as a successful result code.
	 */
	public final static byte GLOBAL_SUCCESS = 0x00 ;
	
	public final static int SETTING_STATUS_SYNCED = 1 ;//装置已更新    
	public final static int SETTING_STATUS_NEEDDOWN =2 ; //  装置未更新   
	
	// 租车客户端到租车后台的TLV kv 键值对
	public final static String TC_KEY_ISV2 = "ISV2";
	public final static String TC_KEY_HASOBD = "HASOBD";
	public final static String TC_KEY_MILEAGE = "ML";

	//组件登录专用类型
	public final static byte COMPONENT_LOGIN = 0x40;
	//组件类型
	public final static byte COMPONENT_TYPE_ACCEPTOR = 0x40;//接入服务
	public final static byte COMPONENT_TYPE_ROUTE = 0x41;   //路由服务
	public final static byte COMPONENT_TYPE_BUSINESS = 0x42;//业务服务
	public final static byte COMPONENT_TYPE_PLUS = 0x43;    //扩展服务
	//接入层专用type
	public final static byte ACCEPTOR_STATIC = 0X42; //静态接入服务
	public final static byte ACCEPTOR_SESSION = 0X43; //会话接入服务
	
	//全局消息类型定义
	public final static byte COMPONENT_CLOSE = 0X41;
	
}
