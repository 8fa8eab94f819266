/*
 * Decodes server replies from the socket layer and turns them into entity objects posted on the
 * default EventBus. UnpackResponedData stores the payload in the shared datas field, then picks
 * one private parser by command type. Each parser reads fixed-width slices of that field. Some
 * parsers also change app-wide state: the history and nearby-vehicle lists on App, the search
 * scale on MainActivity2, and the login flag in SharedPrefUtils. Because parsers read the field
 * instead of taking a parameter, each parser must run in the same call that set datas, before any
 * later payload replaces it.
 */
package com.belmeza.blademap.network;

import android.util.Log;

import com.belmeza.blademap.App;
import com.belmeza.blademap.Constant;
import com.belmeza.blademap.activity.MainActivity2;
import com.belmeza.blademap.base.utils.SharedPrefUtils;
import com.belmeza.blademap.entity.CallOrderCancelEntity;
import com.belmeza.blademap.entity.CallVehiclesEntity;
import com.belmeza.blademap.entity.ErrMsgEntity;
import com.belmeza.blademap.entity.LoginResponEntity;
import com.belmeza.blademap.entity.NearbyVehiclesEntity;
import com.belmeza.blademap.entity.NearbyVehiclesUpdataEntity;
import com.belmeza.blademap.entity.NetErr;
import com.belmeza.blademap.entity.PasswordModifyEntity;
import com.belmeza.blademap.entity.PasswordProtectAskEntity;
import com.belmeza.blademap.entity.PasswordResetEntity;
import com.belmeza.blademap.entity.PasswordSetProtectAskEntity;
import com.belmeza.blademap.entity.RegisterEntity;
import com.belmeza.blademap.entity.RegisterResponseEntity;
import com.belmeza.blademap.entity.VehicleStatusEntity;
import com.belmeza.blademap.entity.VehiclesOrderHistory;
import com.belmeza.blademap.utils.ToolsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SocketRespon {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same datas field.
     */
    private static SocketRespon socketRespon = new SocketRespon();
    public int type;
    /**
     * Payload of the most recent UnpackResponedData call. It is replaced on every call, even when
     * the type matches no case.
     */
    public byte[] datas;

    private SocketRespon() {
    }

    public static SocketRespon getInstance() {
        return socketRespon;
    }

    /**
     * Each case wraps its parser so that any exception, such as an empty payload making datas[0]
     * throw, is logged and reported to subscribers as a NetErr. Parsers that catch their own
     * exceptions (history, vehicle status, error message) never reach that NetErr path. A type
     * that matches no case does nothing beyond storing the payload.
     */
    public void UnpackResponedData(int type, byte[] datas) {
        this.datas = datas;

        switch (type) {
            case Constant.CMD_HEART_BEAT:
                try {
                    Log.i("xxxSocketRespon", "响应0--" + "心跳");
                    // Answers a server heartbeat by handing the same command, with no payload, to
                    // SocketRequest's packer.
                    SocketRequest.getInstance().getPackedRequestData(Constant.CMD_HEART_BEAT, null);

                } catch (Exception e) {
                    EventBus.getDefault().post(new NetErr("数据解析错误,请重试！"));
                    e.printStackTrace();
                }
                break;
            case Constant.CMD_REGISTER_REQUST:
                try {
                    Log.i("xxxSocketRespon", "响应1--" + "注册请求");
                    parseRegisterRequst();
                } catch (Exception e) {
                    EventBus.getDefault().post(new NetErr("数据解析错误,请重试！"));
                    e.printStackTrace();
                }
                break;
            case Constant.CMD_REGISTER:
                try {
                    Log.i("xxxSocketRespon", "响应2--" + "注册");
                    parseRegister();
                } catch (Exception e) {
                    EventBus.getDefault().post(new NetErr("数据解析错误,请重试！"));
                    e.printStackTrace();
                }
                break;
            case Constant.CMD_LOGIN_REQUST:
                try {
                    Log.i("xxxSocketRespon", "响应3--" + "登录");
                    parseLogin();
                } catch (Exception e) {
                    EventBus.getDefault().post(new NetErr("数据解析错误,请重试！"));
                    e.printStackTrace();
                }
                break;
            case Constant.CMD_QUERY_NEARBY_VEHICLE:
                try {
                    Log.i("xxxSocketRespon", "响应5--" + "获取附近车辆");
                    parseNearbyVehicle();
                } catch (Exception e) {
                    EventBus.getDefault().post(new NetErr("数据解析错误,请重试！"));
                    e.printStackTrace();
                }
                break;
            case Constant.CMD_UPDATA_LOCATION_VEHICLE:
                try {
                    Log.i("xxxSocketRespon", "响应6--" + "附近车辆更新");
                    parseNearbyVehicleUpdata();
                } catch (Exception e) {
                    EventBus.getDefault().post(new NetErr("数据解析错误,请重试！"));
                    e.printStackTrace();
                }
                break;
            case Constant.CMD_CALLING_VEHICLE:
                try {
                    Log.i("xxxSocketRespon", "响应7--" + "司机抢单成功");
                    parseCallVehicle();
                } catch (Exception e) {
                    EventBus.getDefault().post(new NetErr("数据解析错误,请重试！"));
                    e.printStackTrace();
                }
                break;
            case Constant.CMD_CANCEL_CALLING_VEHICLE:
                try {
                    Log.i("xxxSocketRespon", "响应8--" + "取消叫车");
                    parseCancleCallVehicle();
                } catch (Exception e) {
                    EventBus.getDefault().post(new NetErr("数据解析错误,请重试！"));
                    e.printStackTrace();
                }
                break;
            case Constant.CMD_VEHICLE_STATUS:
                try {
                    Log.i("xxxSocketRespon", "响应9--" + "乘车状态");
                    parseVehicleStatus();
                } catch (Exception e) {
                    EventBus.getDefault().post(new NetErr("数据解析错误,请重试！"));
                    e.printStackTrace();
                }
                break;
            case Constant.CMD_ERR_MSG:
                try {
                    Log.i("xxxSocketRespon", "响应10--" + "信息错误");
                    parseErrMsg();
                } catch (Exception e) {
                    EventBus.getDefault().post(new NetErr("数据解析错误,请重试！"));
                    e.printStackTrace();
                }
                break;
            case Constant.CMD_PASSWORD_PROTECT_ASK:
                try {
                    Log.i("xxxSocketRespon", "响应11--" + "密码保护请求");
                    parsePasswordProtectAsk();
                } catch (Exception e) {
                    EventBus.getDefault().post(new NetErr("数据解析错误,请重试！"));
                    e.printStackTrace();
                }
                break;
            case Constant.CMD_PASSWORD_SET_PROTECT_ASK:
                try {
                    Log.i("xxxSocketRespon", "响应12--" + "设置密码保护");
                    parsePasswordSetProtectAsk();
                } catch (Exception e) {
                    EventBus.getDefault().post(new NetErr("数据解析错误,请重试！"));
                    e.printStackTrace();
                }
                break;
            case Constant.CMD_PASSWORD_RESET:
                try {
                    Log.i("xxxSocketRespon", "响应13--" + "重置密码请求");
                    parsePasswordReset();
                } catch (Exception e) {
                    EventBus.getDefault().post(new NetErr("数据解析错误,请重试！"));
                    e.printStackTrace();
                }
                break;
            case Constant.CMD_PASSWORD_MODIFY:
                try {
                    Log.i("xxxSocketRespon", "响应14--" + "修改密码");
                    parsePasswordModify();
                } catch (Exception e) {
                    EventBus.getDefault().post(new NetErr("数据解析错误,请重试！"));
                    e.printStackTrace();
                }
                break;
            case Constant.CMD_QUERY_HISTORICAL_RECORDS:
                try {
                    Log.i("xxxSocketRespon", "响应15--" + "查询叫车历史");
                    parseQueryHistoricalRecords();
                } catch (Exception e) {
                    EventBus.getDefault().post(new NetErr("数据解析错误,请重试！"));
                    e.printStackTrace();
                }
                break;
        }
    }

    // 解析查询订单历史
    private void parseQueryHistoricalRecords() {
        try {

            // A zero first byte marks the start of a fresh result set, so the cached history is
            // emptied. Any other value appends to what earlier replies stored.
            byte case_count = datas[0];
            int order_count = datas[1] & 0xff;
            List<VehiclesOrderHistory> vLs = new ArrayList<>();
            if (case_count == 0) {
                App.VehiclesOrderHistoryLists.clear();
            }
            // Strips the two header bytes so that each record starts at offset 0 of newDatas.
            byte[] newDatas = Arrays.copyOfRange(datas, 2, datas.length);
            // order_count is read unsigned, from 0 to 255.
            for (int i = 0; i < order_count; i++) {
                // Each record is 44 bytes: plate 9, time 19, then four 4-byte ints for start
                // longitude, start latitude, end longitude and end latitude. For order_count 2 the
                // payload needs 2 + 88 = 90 bytes.
                byte[] vehicle_number = Arrays.copyOfRange(newDatas, 0, 9);
                byte[] order_time = Arrays.copyOfRange(newDatas, 9, 28);
                byte[] longitude_int_start = Arrays.copyOfRange(newDatas, 28, 32);
                byte[] latitude_int_start = Arrays.copyOfRange(newDatas, 32, 36);
                byte[] longitude_int_end = Arrays.copyOfRange(newDatas, 36, 40);
                byte[] latitude_int_end = Arrays.copyOfRange(newDatas, 40, 44);

                VehiclesOrderHistory vo = new VehiclesOrderHistory();
                vo.setVehicleNumber(ToolsUtils.STR(vehicle_number));
                vo.setOrderTime(ToolsUtils.STR(order_time));
                vo.setLongitudeIntStart(ToolsUtils.byteArrayToInt(longitude_int_start));
                vo.setLatitudeIntStart(ToolsUtils.byteArrayToInt(latitude_int_start));
                vo.setLongitudeIntEnd(ToolsUtils.byteArrayToInt(longitude_int_end));
                vo.setLatitudeIntEnd(ToolsUtils.byteArrayToInt(latitude_int_end));
                vo.initLatLng();
                vLs.add(vo);

                // Shifts the window past the record just read. copyOfRange pads with zeros when
                // the end index runs past the data, but throws when the start does. A short
                // payload can therefore make this line throw; the catch below swallows that, and
                // nothing is posted.
                newDatas = Arrays.copyOfRange(newDatas, 44, newDatas.length);
            }
            // Adds the whole batch at once, only after every record has parsed.
            App.VehiclesOrderHistoryLists.addAll(vLs);

            // Reuses the local list to post a snapshot of the full cached history, old and new
            // records, rather than the App list itself.
            vLs.clear();
            vLs.addAll(App.VehiclesOrderHistoryLists);
            EventBus.getDefault().post(new VehiclesOrderHistory(vLs));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 解析修改密码
    private void parsePasswordModify() {
        // Forwards only the first payload byte as the result code. The parsers for reset and
        // set-protection below work the same way.
        EventBus.getDefault().post(new PasswordModifyEntity(datas[0]));
    }

    // 解析重置密码
    private void parsePasswordReset() {
        EventBus.getDefault().post(new PasswordResetEntity(datas[0]));
    }

    // 解析设置密保
    private void parsePasswordSetProtectAsk() {
        EventBus.getDefault().post(new PasswordSetProtectAskEntity(datas[0]));
    }

    // 解析密码保护请求
    private void parsePasswordProtectAsk() {
        // The whole payload, not just one byte, is converted to text.
        EventBus.getDefault().post(new PasswordProtectAskEntity(ToolsUtils.STR(datas)));
    }

    // 解析取消叫车
    private void parseCancleCallVehicle() {
        // The payload is ignored; a cancel always posts an entity built with 0.
        EventBus.getDefault().post(new CallOrderCancelEntity(0));
    }

    // 解析注册
    private void parseRegister() {
        // The first byte is the result code. Codes 3, 4 and any unlisted value still post the
        // entity, with the code set but no description.
        byte msg_code = datas[0];
        RegisterEntity re = new RegisterEntity();
        re.setCmd(msg_code);
        switch (msg_code) {
            case 0:
                re.setDescribe("注册成功");
                break;
            case 1:
                re.setDescribe("号码未请求");
                break;
            case 2:
                re.setDescribe("注册码不对");
                break;
            case 3:
                break;
            case 4:
                break;
        }
        EventBus.getDefault().post(re);
    }

    // 解析注册请求
    private void parseRegisterRequst() {

        byte cmd = datas[0];
        RegisterResponseEntity re = new RegisterResponseEntity();
        re.setCmd(cmd);
        switch (cmd) {
            case 0:
                // Only on code 0 does the rest of the payload, from byte 1 to the end, carry the
                // authorization code. The other listed codes put a placeholder in its place.
                byte[] auth_code = Arrays.copyOfRange(datas, 1, datas.length);
                re.setDescribe("可以注册");
                re.setCode(ToolsUtils.STR(auth_code));
                break;
            case 1:
                re.setDescribe("已经注册");
                re.setCode("----");
                break;
            case 2:
                re.setDescribe("号码不合法");
                re.setCode("----");
                break;
            case 3:
                break;
            case 4:
                break;
        }
        EventBus.getDefault().post(re);
    }


    // 解析乘车状态
    private void parseVehicleStatus() {
        try {
            byte errCode = datas[0];
            // Building the entity from the first byte is left to VehicleStatusEntity. A failure
            // here is only logged; no NetErr is posted.
            VehicleStatusEntity vs = new VehicleStatusEntity(errCode);
            EventBus.getDefault().post(vs);
            Log.i("xxxSocketRespon", "乘车状态：" + vs.getMsg());
        } catch (Exception e) {
            Log.i("xxxSocketRespon", "解析乘车状态--出错啦");
            e.printStackTrace();
        }

    }

    // 信息错误
    private void parseErrMsg() {
        try {
            byte errCode = datas[0];
            // As with vehicle status, the entity maps the code to its own message, and a parse
            // failure is only logged.
            ErrMsgEntity e = new ErrMsgEntity(errCode);
            EventBus.getDefault().post(e);
            Log.i("xxxSocketRespon", "信息错误：" + e.getErrMsg());
        } catch (Exception e) {
            Log.i("xxxSocketRespon", "解析信息错误--出错啦");
            e.printStackTrace();
        }

    }

    // 解析附近车辆更新
    private void parseNearbyVehicleUpdata() {
        // Layout is 9 bytes serial, 4 longitude, 4 latitude, 2 direction: 19 bytes in all. Shorter
        // payloads are zero-padded by copyOfRange, not rejected.
        byte[] deviceSN = Arrays.copyOfRange(datas, 0, 9);
        byte[] longitude_int = Arrays.copyOfRange(datas, 9, 13);
        byte[] latitude_int = Arrays.copyOfRange(datas, 13, 17);
        byte[] direction = Arrays.copyOfRange(datas, 17, 19);
        NearbyVehiclesUpdataEntity updataVehivles =
                new NearbyVehiclesUpdataEntity(ToolsUtils.STR(deviceSN),
                        ToolsUtils.byteArrayToInt(longitude_int),
                        ToolsUtils.byteArrayToInt(latitude_int),
                        ToolsUtils.byteToShort(direction));
        EventBus.getDefault().post(updataVehivles);

        Log.i("xxxSocketRespon", "更新附近车辆：" + updataVehivles.toString());
    }

    // 解析附近车辆；车辆不足时扩大范围重新请求
    private void parseNearbyVehicle() {

        // Masked to read the count as unsigned, 0 to 255.
        int vechicleNum = datas[0] & 0xff;
        List<NearbyVehiclesEntity> nearbyVehiclesEntities = new ArrayList<>();
        Log.i("xxxSocketRespon", "附近车辆共计：" + vechicleNum + "辆");
        Log.i("xxxSocketRespon", "附近范围：" + MainActivity2.defNearbyVehicleScale);
        // Too few vehicles widens the search one step and asks again instead of posting. For
        // example, at scale 18 with 3 vehicles, the scale becomes 19 and a new request goes out.
        // The next short reply raises it to 20. A reply at scale 20 is then parsed, whatever its
        // count.
        if (vechicleNum < 6 && MainActivity2.defNearbyVehicleScale < 20) {
            MainActivity2.defNearbyVehicleScale++;
            NetUtils.getNearbyVehiclesRequst();
        } else if (vechicleNum >= 6 || MainActivity2.defNearbyVehicleScale == 20) {
            byte[] vechicleDatas = Arrays.copyOfRange(this.datas, 1, this.datas.length);
            for (int j = 0; j < vechicleNum; j++) {
                // Each vehicle record is 40 bytes: plate 9, serial 9, phone 12, longitude 4,
                // latitude 4, direction 2. The window is advanced before the entity is built.
                byte[] vehicleNumber = Arrays.copyOfRange(vechicleDatas, 0, 9);
                byte[] deviceSN = Arrays.copyOfRange(vechicleDatas, 9, 18);
                byte[] telephone = Arrays.copyOfRange(vechicleDatas, 18, 30);
                byte[] longitude_int = Arrays.copyOfRange(vechicleDatas, 30, 34);
                byte[] latitude_int = Arrays.copyOfRange(vechicleDatas, 34, 38);
                byte[] direction = Arrays.copyOfRange(vechicleDatas, 38, 40);
                vechicleDatas = Arrays.copyOfRange(vechicleDatas, 40, vechicleDatas.length);

                NearbyVehiclesEntity ve =
                        new NearbyVehiclesEntity(ToolsUtils.STR(vehicleNumber),
                                ToolsUtils.STR(deviceSN),
                                ToolsUtils.STR(telephone),
                                ToolsUtils.byteArrayToInt(longitude_int),
                                ToolsUtils.byteArrayToInt(latitude_int),
                                ToolsUtils.byteToShort(direction));
                nearbyVehiclesEntities.add(ve);
                Log.i("xxxNearbyVehiclesEntity", ve.toString());
            }
            // The cache is replaced only after every record has parsed. A mid-loop exception
            // therefore leaves the previous list in place.
            App.nearbyVehiclesEntities.clear();
            App.nearbyVehiclesEntities.addAll(nearbyVehiclesEntities);
            EventBus.getDefault().post(new NearbyVehiclesEntity(nearbyVehiclesEntities));
        }
    }

    // 解析司机抢单成功
    private void parseCallVehicle() {
        // Fixed 30-byte layout: plate 9, serial 9, phone 12. There is no count byte, since the
        // reply describes one vehicle.
        byte[] vehicleNumber = Arrays.copyOfRange(datas, 0, 9);
        byte[] deviceSN = Arrays.copyOfRange(datas, 9, 18);
        byte[] telephone = Arrays.copyOfRange(datas, 18, 30);
        CallVehiclesEntity call =
                new CallVehiclesEntity(ToolsUtils.STR(vehicleNumber),
                        ToolsUtils.STR(deviceSN),
                        ToolsUtils.STR(telephone));
        EventBus.getDefault().post(call);

    }

    // 解析登录
    private void parseLogin() {
        byte cmd = datas[0];
        switch (cmd) {
            case 0:
                Log.i("xxxSocketRespon", "登录成功");
                // On success the flag is saved before subscribers hear of it, and the heartbeat
                // starts only after the post. Failure codes 1 and 2 change no stored state. Any
                // other code posts nothing.
                SharedPrefUtils.saveBoolean("LoginSuccess", true);
                EventBus.getDefault().post(new LoginResponEntity(0, "登录成功"));
                App.startSocketheartBeat();
                break;
            case 1:
                Log.i("xxxSocketRespon", "用户不存在");
                EventBus.getDefault().post(new LoginResponEntity(1, "用户名不存在"));
                break;
            case 2:
                Log.i("xxxSocketRespon", "密码错误");
                EventBus.getDefault().post(new LoginResponEntity(2, "密码错误"));
                break;
        }
    }

    /**
     * Reads the first two bytes as a big-endian signed short; later bytes are ignored. For bytes
     * 0x01, 0x2C the result is 256 + 44 = 300. For 0xFF, 0xFE it is -2. A buffer shorter than two
     * bytes throws.
     */
    public static short getShort(byte[] buffer) {
        return (short) (((buffer[0] & 0xff) << 8) | (buffer[1] & 0xff));
    }

}
