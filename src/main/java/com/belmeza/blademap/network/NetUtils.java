/*
 * Sends nearby-vehicle queries through the SocketRequest singleton under
 * Constant.CMD_QUERY_NEARBY_VEHICLE, using static search state kept on MainActivity2. Each request
 * bundle carries the search centre under "LatLng" and the scale byte under "Scale". The three
 * public methods differ in when they send: as things stand, after resetting the scale to 1, or
 * only once the screen centre has moved more than 30000 metres from the last search centre.
 */
package com.belmeza.blademap.network;

import android.os.Bundle;
import android.util.Log;

import com.amap.api.maps.AMapUtils;
import com.belmeza.blademap.Constant;
import com.belmeza.blademap.activity.MainActivity2;

public class NetUtils {

    //搜索附近车辆
    public static void getNearbyVehiclesRequst() {

        Log.i("xxx", "登录成功之后--搜索附近车辆");
        // Nothing is sent until a search centre has been set.
        if (MainActivity2.mySearchNearbyLatLng != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("LatLng", MainActivity2.mySearchNearbyLatLng);
            bundle.putByte("Scale", MainActivity2.defNearbyVehicleScale);
            SocketRequest.getInstance().sendMsg(Constant.CMD_QUERY_NEARBY_VEHICLE, bundle);
        }
    }

    //刷新搜索附近车辆，范围重置为1
    public static void getNearbyVehiclesRequstByRefresh() {
        Log.i("xxx", "刷新--搜索附近车辆");
        if (MainActivity2.mySearchNearbyLatLng != null) {
            MainActivity2.defNearbyVehicleScale = 1;
            Bundle bundle = new Bundle();
            bundle.putParcelable("LatLng", MainActivity2.mySearchNearbyLatLng);
            bundle.putByte("Scale", MainActivity2.defNearbyVehicleScale);
            SocketRequest.getInstance().sendMsg(Constant.CMD_QUERY_NEARBY_VEHICLE, bundle);
        }
    }

    //移动地图后搜索附近车辆
    public static void getNearbyVehiclesRequstByChange() {
        // While MainActivity2.isDropUp is set, the method returns without sending anything.
        if (!MainActivity2.isDropUp) {
            if (MainActivity2.mySearchNearbyLatLng == null || MainActivity2.sceernCenterLatLng == null) {
                Log.i("xxx", "搜索无范围");
                return;
            }
            Log.i("xxx", "搜索范围大于countMoveDistance()=" + countMoveDistance() + " > 30000m?");
            // For example, centres 40000 m apart send a query and move the search centre to the
            // screen centre, so later movement is measured from there. Centres 20000 m apart send
            // nothing.
            if (countMoveDistance() > 30000) {
                MainActivity2.mySearchNearbyLatLng = MainActivity2.sceernCenterLatLng;
                Log.i("xxx", "搜索附近车辆--上车位置=" + MainActivity2.mySearchNearbyLatLng.latitude);
                Bundle bundle = new Bundle();
                bundle.putParcelable("LatLng", MainActivity2.mySearchNearbyLatLng);
                bundle.putByte("Scale", MainActivity2.defNearbyVehicleScale);
                SocketRequest.getInstance().sendMsg(Constant.CMD_QUERY_NEARBY_VEHICLE, bundle);
            }
        }
    }

    //搜索中心与屏幕中心之间的距离
    private static float countMoveDistance() {
        // Gives the straight-line distance in metres from AMapUtils. Both points must be non-null,
        // which the caller checks first.
        return AMapUtils.calculateLineDistance(MainActivity2.mySearchNearbyLatLng, MainActivity2.sceernCenterLatLng);
    }
}
