/*
 * Builds binary request frames for the socket protocol and forwards send and teardown calls to the
 * running SocketService. getPackedRequestData switches on a command code, reads that command's
 * fields from a Bundle, and hands them to a private builder. Each builder writes two head values,
 * the command byte, a big-endian 2-byte data length, the data, a 4-byte checksum and the tail into
 * a ByteBuffer sized as data length plus 10. Coordinates pass through GCJ2WGSUtil and are scaled
 * by 100000 into ints. Passwords are digested with Md5Utils, except in login, which sends the
 * string it is given. The class keeps no per-request state, so its one shared instance can serve
 * every call.
 */
package com.belmeza.blademap.network;

import android.os.Bundle;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.belmeza.blademap.App;
import com.belmeza.blademap.Constant;
import com.belmeza.blademap.base.utils.Int2Bytes;
import com.belmeza.blademap.base.utils.Logger;
import com.belmeza.blademap.base.utils.Md5Utils;
import com.belmeza.blademap.entity.NetErr;
import com.belmeza.blademap.service.SocketService;
import com.belmeza.blademap.utils.GCJ2WGSUtil;
import com.belmeza.blademap.utils.ToolsUtils;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 与服务器约定的协议格式，请求
 * 网络请求实体类
 */

public class SocketRequest {
    /**
     * Created once when the class loads; the constructor is private, so getInstance always hands
     * back this same object.
     */
    public static SocketRequest socketRequest = new SocketRequest();
    private SocketRequest(){}
    public static SocketRequest getInstance() {
        return socketRequest;
    }
    /**
     * Turns a command code plus its Bundle fields into one framed request; the Bundle keys read
     * here must match the ones callers put in.
     */
    public ByteBuffer getPackedRequestData(int cmd, Bundle bundle) {
        ByteBuffer byteBuffer = null;
        // A command not listed below leaves byteBuffer null, so callers get null back rather than
        // an exception.
        switch (cmd) {
            // Heartbeat, logout and cancel-calling never read the Bundle, so a null Bundle is
            // acceptable only for these three commands.
            case Constant.CMD_HEART_BEAT:
                byteBuffer = getSingleRequest((byte) Constant.CMD_HEART_BEAT);
                break;
            case Constant.CMD_REGISTER_REQUST:
                String PhoneNumble = bundle.getString("PhoneNumble");
                byteBuffer = registerRequest(PhoneNumble);
                break;
            case Constant.CMD_REGISTER:
                String user_name = bundle.getString("user_name");
                String user_psw = bundle.getString("user_psw");
                String user_code = bundle.getString("user_code");
                byteBuffer = registerData(user_name,user_psw,user_code);
                break;
            case Constant.CMD_LOGIN_REQUST:
                String USERNAME = bundle.getString("USERNAME");
                String USERPSW = bundle.getString("USERPSW");
                byteBuffer = loginRequest(USERNAME,USERPSW);
                break;
            case Constant.CMD_EXITE:
                byteBuffer = getSingleRequest((byte) Constant.CMD_EXITE);
                break;
            case Constant.CMD_QUERY_NEARBY_VEHICLE:
                LatLng latLng = bundle.getParcelable("LatLng");
                byte mapScale = bundle.getByte("Scale");
                byteBuffer = getNearbyVehicle(latLng,mapScale);
                break;
            case Constant.CMD_CALLING_VEHICLE:
                // Both points are converted through GCJ2WGSUtil.delta before scaling; the returned
                // map is read by its "lat" and "lon" keys.
                HashMap<String, Double> start = GCJ2WGSUtil.delta(bundle.getDouble("startLatitude"), bundle.getDouble("startLongitude"));
                HashMap<String, Double> end = GCJ2WGSUtil.delta(bundle.getDouble("endLatitude"), bundle.getDouble("endLongitude"));
                // The int cast truncates toward zero, so a latitude of about 39.91234567 becomes
                // 3991234 and anything finer than 0.00001 degree is dropped.
                byte[] startLatitude = ToolsUtils.intToByteArray((int) (start.get("lat")*100000));
                byte[] startLongitude = ToolsUtils.intToByteArray((int) (start.get("lon")*100000));
                byte[] endLatitude = ToolsUtils.intToByteArray((int) (end.get("lat")*100000));
                byte[] endLongitude = ToolsUtils.intToByteArray((int) (end.get("lon")*100000));
                // The message body goes out as the default-charset bytes of the string, with no
                // length prefix or terminator of its own.
                byte[] msg = bundle.getString("msg").getBytes();
                byteBuffer = getCallingVehicleRequest(startLatitude,startLongitude,endLatitude,endLongitude,msg);
                break;
            case Constant.CMD_CANCEL_CALLING_VEHICLE:
                byteBuffer = getSingleRequest((byte) Constant.CMD_CANCEL_CALLING_VEHICLE);
                break;
            case Constant.CMD_PASSWORD_PROTECT_ASK:
                String user_name_get_ask = bundle.getString("userName");
                byteBuffer = getPasswordProtectAskRequest(user_name_get_ask);
                break;
            case Constant.CMD_PASSWORD_SET_PROTECT_ASK:
                String old_ask = bundle.getString("old_ask");
                String new_issue = bundle.getString("new_issue");
                String new_ask = bundle.getString("new_ask");
                byteBuffer = getPasswordSetProtectAskRequest(old_ask,new_issue,new_ask);
                break;
            case Constant.CMD_PASSWORD_RESET:
                String old_ask_reset = bundle.getString("old_ask");
                String user_name_reset = bundle.getString("userName");
                String new_psw_reset = bundle.getString("new_psw");
                byteBuffer = getPasswordResetRequest(old_ask_reset,user_name_reset,new_psw_reset);
                break;
            case Constant.CMD_PASSWORD_MODIFY:
                String old_psw = bundle.getString("old_psw");
                String new_psw = bundle.getString("new_psw");
                byteBuffer = getpPasswordModifyRequest(old_psw,new_psw);
                break;
            case Constant.CMD_QUERY_HISTORICAL_RECORDS:
                String startTime = bundle.getString("startTime");
                String endTime = bundle.getString("endTime");
                byteBuffer = getHistoricalOrdersRequest(startTime,endTime);
                break;
            case Constant.CMD_SEND_CALLING_VEHICLE_MSG:
                List<String> deviceSN = bundle.getStringArrayList("deviceSN");
                String callingMsg = bundle.getString("callingMsg");
                byteBuffer = getSendCallingVehicleMsgRequest(deviceSN,callingMsg);
                break;
            default:
                break;
        }

        // The buffer is returned after writing and is not flipped, so its position sits just past
        // the tail byte.
        return byteBuffer;
    }
    /**
     * 15	查询历史订单
     */
    private ByteBuffer getHistoricalOrdersRequest(String startTime,String endTime) {
        // Date-only inputs are widened to cover whole days, from midnight of the start day to the
        // last second of the end day.
        startTime = startTime+" 00:00:00";
        endTime = endTime+" 23:59:59";
        // Two 10-character dates become 19 bytes each, giving countLen 38 and a 48-byte frame;
        // nothing separates the two strings.
        short countLen = (short) (startTime.getBytes().length + endTime.getBytes().length);
        int allLen = countLen + 10;
        ByteBuffer bf = ByteBuffer.allocate(allLen);
        bf.put(Constant.HEAD1_TEMP);
        bf.put(Constant.HEAD2_TEMP);
        bf.put((byte) Constant.CMD_QUERY_HISTORICAL_RECORDS);
        bf.putShort(countLen);
        bf.put(startTime.getBytes()); // 开始时间
        bf.put(endTime.getBytes());//结束时间
        bf.putInt(Constant.VERIFY_COMMON);//校验码
        bf.put(Constant.TAIL_TEMP);
        return bf;
    }
    /**
     * 16	再次发送呼车信息
     */
    private ByteBuffer getSendCallingVehicleMsgRequest(List<String> deviceSN,String callingMsg) {
        // 拼接数据内容
        short countLen = (short) (deviceSN.size()*9+1+callingMsg.getBytes().length);
        // Each serial number takes a 9-byte slot, plus one count byte and the message; 2 serials
        // and a 6-byte message give 25 data bytes and a 35-byte frame.
        int allLen = countLen + 10;
        ByteBuffer bf = ByteBuffer.allocate(allLen);
        bf.put(Constant.HEAD1_TEMP);
        bf.put(Constant.HEAD2_TEMP);
        bf.put((byte) Constant.CMD_SEND_CALLING_VEHICLE_MSG);
        bf.putShort(countLen);
        // The count is cast to one byte, so only its low 8 bits are sent.
        bf.put(new byte[]{(byte)deviceSN.size()});  // 车编号个数
        // 车编号
        for (int i = 0; i < deviceSN.size(); i++) {
            bf.put(deviceSN.get(i).getBytes()); // 车编号
            // A 7-byte serial gets 2 zero bytes here, keeping every slot at 9 bytes so the
            // precomputed length holds.
            if (deviceSN.get(i).getBytes().length < 9) {
                for (int j = 0; j < 9-deviceSN.get(i).getBytes().length; j++) {
                    bf.put(new byte[]{0x00});// 补零
                }
            }
        }
        // 呼车内容
        bf.put(callingMsg.getBytes());
        bf.putInt(Constant.VERIFY_COMMON);  // 校验码
        bf.put(Constant.TAIL_TEMP);
        return bf;
    }
    /**
     * 11	修改密码保护问题-获取问题
     */
    private ByteBuffer getPasswordProtectAskRequest(String userName) {
        // The data area is fixed at 12 bytes, which fits an 11-byte user name plus its 0x00; a
        // longer name overflows the buffer.
        short countLen = 12;
        int allLen = countLen + 10;
        ByteBuffer bf = ByteBuffer.allocate(allLen);
        int verify_code = Constant.VERIFY_COMMON;  // 校验码
        bf.put(Constant.HEAD1_TEMP);
        bf.put(Constant.HEAD2_TEMP);
        bf.put((byte) Constant.CMD_PASSWORD_PROTECT_ASK);
        bf.putShort(countLen);
        // The name bytes go in with no padding, so only the terminator below follows them.
        bf.put(userName.getBytes());  // 用户名
        bf.put(new byte[]{0x00});    // 用户需要补零
        bf.putInt(verify_code);
        bf.put(Constant.TAIL_TEMP);
        return bf;
    }
    /**
     *  12	修改密码保护问题-设置保护问题
     */
    private ByteBuffer getPasswordSetProtectAskRequest(String old_ask, String new_issue, String new_ask) {
        // 拼接数据内容
        short countLen = 93;
        // 93 is three fields of 31 bytes: old answer, new question and new answer.
        int allLen = countLen + 10;
        ByteBuffer bf = ByteBuffer.allocate(allLen);
        int verify_code = Constant.VERIFY_COMMON;  // 校验码
        bf.put(Constant.HEAD1_TEMP);
        bf.put(Constant.HEAD2_TEMP);
        bf.put((byte) Constant.CMD_PASSWORD_SET_PROTECT_ASK);
        bf.putShort(countLen);
        bf.put(old_ask.getBytes());  // 原保护问题
        // Zero padding fills the field to 31 bytes; a string of 31 bytes or more gets no padding
        // and then shifts the later fields, so each input must stay within 31 bytes.
        for (int i = 0; i < 31-old_ask.getBytes().length; i++) {
            bf.put(new byte[]{0x00});// 补零
        }
        bf.put(new_issue.getBytes());    // 需要补零至 31 字节
        for (int i = 0; i < 31-new_issue.getBytes().length; i++) {
            bf.put(new byte[]{0x00});// 补零
        }
        bf.put(new_ask.getBytes());  // 新保护问题
        for (int i = 0; i < 31-new_ask.getBytes().length; i++) {
            bf.put(new byte[]{0x00});// 补零
        }
        bf.putInt(verify_code);
        bf.put(Constant.TAIL_TEMP);
        return bf;
    }
    /**
     *  13	修改密码保护问题-修改密码
     */
    private ByteBuffer getPasswordResetRequest(String old_ask, String userName, String new_psw) {
        // 拼接数据内容
        short countLen = 75;
        // The fixed 75 bytes leave 32 for the digest after a 31-byte answer field and an 11-byte
        // name with its 0x00.
        int allLen = countLen + 10;
        ByteBuffer bf = ByteBuffer.allocate(allLen);
        int verify_code = Constant.VERIFY_COMMON;  // 校验码
        bf.put(Constant.HEAD1_TEMP);
        bf.put(Constant.HEAD2_TEMP);
        bf.put(Constant.TAIL_TEMP);
        bf.putShort(countLen);
        bf.put(old_ask.getBytes());  // 原保护问题
        for (int i = 0; i < 31-old_ask.getBytes().length; i++) {
            bf.put(new byte[]{0x00});// 补零
        }
        bf.put(userName.getBytes());    // 用户名
        bf.put(new byte[]{0x00});
        // The new password is digested here, so callers pass it in plain form.
        bf.put(Md5Utils.MD5Encode(new_psw,true).getBytes());  // 新密码
        bf.putInt(verify_code);
        bf.put(Constant.TAIL_TEMP);
        return bf;
    }
    /**
     *   14	修改密码
     */
    private ByteBuffer getpPasswordModifyRequest(String old_psw, String new_psw) {
        // Both passwords are digested before sending; the two digest strings are concatenated with
        // no separator.
        String MD5_psw1 = Md5Utils.MD5Encode(old_psw,true);
        String MD5_psw2 = Md5Utils.MD5Encode(new_psw,true);
        byte[] names1 = MD5_psw1.getBytes();
        byte[] names2 = MD5_psw2.getBytes();

        ByteBuffer dataBodyByteBuffer = ByteBuffer.allocate(names1.length  + names2.length);
        dataBodyByteBuffer.put(names1);
        dataBodyByteBuffer.put(names2);

        // The body buffer was allocated to the exact total, so its backing array holds just the
        // two digests.
        byte[] dataBodybytes = dataBodyByteBuffer.array();
        short countLen = (short) dataBodybytes.length;//数据区字节数
        int allLen = countLen + 10;

        ByteBuffer bf = ByteBuffer.allocate(allLen);
        bf.put(Constant.HEAD1_TEMP);
        bf.put(Constant.HEAD2_TEMP);
        bf.put((byte) Constant.CMD_PASSWORD_MODIFY);

        bf.putShort(countLen);//数据区字节数
        bf.put(dataBodybytes);

        bf.putInt(Constant.VERIFY_COMMON);//校验码
        bf.put(Constant.TAIL_TEMP);
        return bf;
    }
    /**
     *  1  注册-获取验证码
     */
    private ByteBuffer registerRequest(String phoneNumble) {
        Log.i("xxx","注册手机号："+phoneNumble);
        // The body is sized for an 11-byte phone number plus a 0x00; a shorter number leaves extra
        // zero bytes from allocation, and a longer one overflows.
        ByteBuffer dataBodyByteBuffer = ByteBuffer.allocate(11 + 1);
        dataBodyByteBuffer.put(phoneNumble.getBytes());
        dataBodyByteBuffer.put(new byte[]{0x00});        //手机号+0X00

        byte[] dataBodybytes = dataBodyByteBuffer.array();
        short countLen = (short) dataBodybytes.length;//数据区字节数
        int allLen = countLen + 10;

        ByteBuffer bf = ByteBuffer.allocate(allLen);
        bf.put(Constant.HEAD1_TEMP);
        bf.put(Constant.HEAD2_TEMP);
        bf.put((byte) Constant.CMD_REGISTER_REQUST);

        bf.putShort(countLen);//数据区字节数
        bf.put(dataBodybytes);

        // The checksum covers only the body bytes, not the head, command or length fields.
        int verify = getVerifyValue(dataBodybytes);//计算校验码
        bf.putInt(verify);//校验码
        bf.put(Constant.TAIL_TEMP);
        return bf;
    }
    /**
     *   2	传递注册信息
     */
    private ByteBuffer registerData(String user_name, String user_psw, String user_code) {
        String MD5_psw = Md5Utils.MD5Encode(user_psw,true);
        byte[] names = user_name.getBytes();

        byte[] psw = MD5_psw.getBytes();

        byte[] code = user_code.getBytes();


        // Layout is name, 0x00, password digest, then the verification code, whose end is found
        // only from the total length.
        ByteBuffer dataBodyByteBuffer = ByteBuffer.allocate(names.length + 1 + psw.length + code.length);
        dataBodyByteBuffer.put(names);
        dataBodyByteBuffer.put(new byte[]{0x00});
        dataBodyByteBuffer.put(psw);
        dataBodyByteBuffer.put(code);

        byte[] dataBodybytes = dataBodyByteBuffer.array();
        short countLen = (short) dataBodybytes.length;//数据区字节数
        int allLen = countLen + 10;

        ByteBuffer bf = ByteBuffer.allocate(allLen);
        bf.put(Constant.HEAD1_TEMP);
        bf.put(Constant.HEAD2_TEMP);
        bf.put((byte) Constant.CMD_REGISTER);

        bf.putShort(countLen);//数据区字节数
        bf.put(dataBodybytes);

        int verify = getVerifyValue(dataBodybytes);//计算校验码
        bf.putInt(verify);//校验码
        bf.put(Constant.TAIL_TEMP);
        return bf;
    }
    /**
     * 7 发布用车需求
     */
    private ByteBuffer getCallingVehicleRequest(byte[] startLatitude, byte[] startLongitude, byte[] endLatitude, byte[] endLongitude, byte[] msg) {
        // 拼接数据内容
        short countLen = (short) (startLatitude.length + startLongitude.length + endLatitude.length + endLongitude.length +  msg.length);
        // The four coordinates take 16 bytes, so a 10-byte message gives countLen 26 and a 36-byte
        // frame.
        int allLen = countLen + 10;
        ByteBuffer bf = ByteBuffer.allocate(allLen);
        int verify_code = Constant.VERIFY_COMMON;  // 校验码
        bf.put(Constant.HEAD1_TEMP);
        bf.put(Constant.HEAD2_TEMP);
        bf.put((byte) Constant.CMD_CALLING_VEHICLE);
        bf.putShort(countLen);
        // The parameters arrive latitude-first but are written longitude-first for each point,
        // matching the field order noted beside them.
        bf.put(startLongitude); // 起点经度 --- 4字节，经度X100000
        bf.put(startLatitude);  // 起点纬度 --- 4字节，纬度X100000
        bf.put(endLongitude);   // 终点经度 --- 4字节，经度X100000
        bf.put(endLatitude);    // 终点纬度 --- 4字节，纬度X100000
        bf.put(msg);
        bf.putInt(verify_code);
        bf.put(Constant.TAIL_TEMP);
        return bf;
    }

    /**
     * 5 获取周边车辆
     */
    private ByteBuffer getNearbyVehicle(LatLng latLng,byte mapScale) {
        //数据区
        //地图经度 4字节，经度X100000
        //地图纬度 4字节，纬度X100000
        //地图缩放等级 1 字节
        HashMap<String, Double> doubleHashMap =
                GCJ2WGSUtil.delta(latLng.latitude, latLng.longitude);
        // The map centre is converted before being sent, the same way the calling-vehicle
        // coordinates are.
        LatLng latLng_wgs = new LatLng(doubleHashMap.get("lat"), doubleHashMap.get("lon"));
        // 9 data bytes are 4 for longitude, 4 for latitude and 1 for the zoom level.
        short countLen = 9;
        int allLen = countLen + 10;
        ByteBuffer bf = ByteBuffer.allocate(allLen);
        int verify  = Constant.VERIFY_COMMON;
        bf.put(Constant.HEAD1_TEMP);
        bf.put(Constant.HEAD2_TEMP);
        bf.put((byte) Constant.CMD_QUERY_NEARBY_VEHICLE);

        bf.putShort(countLen);
        bf.put(Int2Bytes.int2ByteArray((int) (latLng_wgs.longitude * 100000)));
        bf.put(Int2Bytes.int2ByteArray((int) (latLng_wgs.latitude * 100000)));
        // The zoom level is sent as the raw byte taken from the Bundle, without scaling.
        bf.put(new byte[]{mapScale});
        bf.putInt(verify);
        bf.put(Constant.TAIL_TEMP);
        return bf;
    }

    /**
     * 无数据区的请求：0、4 登出请求、8 取消呼车
     */
    private ByteBuffer getSingleRequest(byte cmd) {
        //无数据区
        short countLen = 0;
        // With no data area the frame is just the 10 fixed bytes.
        int allLen = countLen + 10;
        ByteBuffer bf = ByteBuffer.allocate(allLen);
        int verify = Constant.VERIFY_COMMON;
        bf.put(Constant.HEAD1_TEMP);
        bf.put(Constant.HEAD2_TEMP);
        bf.put(cmd);

        bf.putShort(countLen);
        bf.putInt(verify);
        bf.put(Constant.TAIL_TEMP);
        return bf;
    }

    /**
     * 登陆请求
     */
    private ByteBuffer loginRequest(String username, String userpsw) {
        byte[] userNameBytes = username.getBytes();
        // Unlike registerData, the password is not digested here, so the caller must pass the
        // digest already.
        byte[] userPswBytes = userpsw.getBytes();// 已是MD5摘要(LoginActivity.digest)
        int dataBodyLen = userNameBytes.length + 1 + userPswBytes.length;
        ByteBuffer dataBodyByteBuffer = ByteBuffer.allocate(dataBodyLen);
        dataBodyByteBuffer.put(userNameBytes);
        dataBodyByteBuffer.put(new byte[]{0x00});
        dataBodyByteBuffer.put(userPswBytes);

        byte[] dataBodybytes = dataBodyByteBuffer.array();
        short countLen = (short) dataBodyLen;//数据区字节数
        int allLen = countLen + 10;

        // Computed from the body before the frame is built, as in the two register builders; these
        // three builders are the only ones that do not send VERIFY_COMMON.
        int verify = getVerifyValue(dataBodybytes);//计算校验码
        ByteBuffer bf = ByteBuffer.allocate(allLen);
        bf.put(Constant.HEAD1_TEMP);
        bf.put(Constant.HEAD2_TEMP);
        bf.put((byte) Constant.CMD_LOGIN_REQUST);

        bf.putShort(countLen);
        Logger.i("countLen=" + countLen);
        bf.put(dataBodybytes);

        bf.putInt(verify);
        Logger.i("verify=" + verify);
        bf.put(Constant.TAIL_TEMP);
        return bf;
    }

    /**
     * 发送数据
     */
    public void sendMsg(int cmd, Bundle bundle) {
        // The socket service is looked up on every call, so a service started or stopped between
        // calls is picked up.
        SocketService socketService = App.getSocketService();
        if (socketService != null) {
            Logger.i("socketService != null");
            socketService.sendMsg(cmd, bundle);
        } else {
            Logger.i("socketService == null");
            // With no service the request is dropped and a NetErr is posted on the default
            // EventBus, so subscribers can tell the user.
            EventBus.getDefault().post(new NetErr("连网失败,请检查网络"));
        }
    }

    /**
     * 销毁socket
     */
    public void destroySocket() {
        Logger.i("destroySocket");
        SocketService socketService = App.getSocketService();
        if (socketService != null) {
            // Teardown is delegated to the service; the same NetErr event is posted when no
            // service exists.
            socketService.destroySocket();
        } else {
            EventBus.getDefault().post(new NetErr("连网失败,请检查网络"));
        }
    }
    /**
     * 获取校验码
     */
    private int getVerifyValue(byte[] dataBodybytes) {
        // Bytes are summed as unsigned values, so 0xFF adds 255 rather than -1.
        int byteCount = 0;
        for (int i = 0; i < dataBodybytes.length; i++) {
            byteCount += byteToInt(dataBodybytes[i]);
        }
        // Multiplication binds before XOR, so a body of {0x31, 0xFF} sums to 304 and becomes (304
        // * VERIFY_X) ^ VERIFY_CODE, with int overflow wrapping.
        return (int) getUnsignedInt(byteCount * Constant.VERIFY_X ^ Constant.VERIFY_CODE);//32位无符号整型(C/C++)
    }
    private int getUnsignedByte (byte data){      //将data字节型数据转换为0~255 (0xFF) 的整数
        return data&0x0FF;
    }
    private int getUnsignedShort (short data){      //将data短整型数据转换为0~65535 (0xFFFF) 的整数
        return data&0x0FFFF;
    }
    private long getUnsignedInt (int data){
        // ~0 is all ones, so the mask keeps every bit and the result holds the same 32-bit pattern
        // as the input.
        return data & ~0;
    }
    /**
     * Masks to 0..255, so the byte -128 (0x80) becomes 128.
     */
    private static int byteToInt(byte b) {
        return b & 0xff;
    }
}
