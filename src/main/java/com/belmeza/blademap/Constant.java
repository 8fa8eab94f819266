/*
 * App-wide constants: server addresses, the socket service action, the shared-preferences file
 * name, verification values, the command codes sent over the socket, and the head and tail marker
 * bytes.
 */
package com.belmeza.blademap;

public class Constant {


	public static final String HOST = "http://www.host.example/android/";
	public static final String IPs = "203.0.113.30";
	public static final int PORTs = 49168;

	public static final String BL_VERSION = "versionMap.txt";
	/**
	 * Must match the action that App.bindSocketService puts in its Intent. App also sets the
	 * package, so the action resolves only within this app.
	 */
	public static final String SERVICE_SOCKET_ACTION = "com.belmeza.blademap.service.SocketService";
	public static final String SHARED_PREFERENCES_FILE_NAME = "share_data";

	public static final int VERIFY_CODE = 0x52324432;// 验证码

	public static final int VERIFY_X = 0x527;// 验证码
	// 正常情况的校验
	public static final int VERIFY_COMMON = 0xffffffff;

	public final static String ERROR_CODE = new String(new byte[] { 0x00, });

    /**
     * Request and reply codes share one numbering from 0x00 to 0x10, so a new command needs an
     * unused value. The trailing comments mark which direction each code travels.
     */
    public static final int CMD_HEART_BEAT = 0x00;//请求码(心跳)
	public static final int CMD_REGISTER_REQUST = 0x01;//请求码(注册)
    public static final int CMD_REGISTER = 0x02;//应答码(注册应答)
    public static final int CMD_LOGIN_REQUST = 0x03;//请求码(登陆)
    public static final int CMD_EXITE = 0x04;//请求码(退出登陆)
	public static final int CMD_QUERY_NEARBY_VEHICLE = 0x05;//请求码(点击查询车辆更新地图上车辆的位置)
	public static final int CMD_UPDATA_LOCATION_VEHICLE = 0x06;//应答码(自动更新地图上车辆的位置)
	public static final int CMD_CALLING_VEHICLE = 0x07;//请求码(叫车)
	public static final int CMD_CANCEL_CALLING_VEHICLE = 0x08;//请求码(取消叫车)
	public static final int CMD_VEHICLE_STATUS = 0x09;//应答码(车辆状态)
	public static final int CMD_ERR_MSG = 0x0A;//错误信息

	public static final int CMD_PASSWORD_PROTECT_ASK = 0x0B;//(密码保护问题的答案)

	public static final int CMD_PASSWORD_SET_PROTECT_ASK = 0x0C;//设置密码保护问题的答案

	public static final int CMD_PASSWORD_RESET = 0x0D;//密码找回

	public static final int CMD_PASSWORD_MODIFY = 0x0E;//密码修改

	public static final int CMD_QUERY_HISTORICAL_RECORDS = 0x0F;//行程查询(历史行程)

	public static final int CMD_SEND_CALLING_VEHICLE_MSG = 0x10;//车辆消息的发送

	public static final byte HEAD1_TEMP = 0x7E;// 标识头

	/**
	 * The cast is required because 0xFE is outside the signed byte range, so the stored value is
	 * -2.
	 */
	public static final byte HEAD2_TEMP = (byte) 0xFE;// 标识头2

	public static final byte TAIL_TEMP = 0x0D;// 标识尾

	public static final String web_url = "http://www.site.example" ;

 }
