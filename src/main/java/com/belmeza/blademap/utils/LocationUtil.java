/*
 * Runs continuous AMap positioning through one shared instance and passes each fix to a single
 * registered callback. startInitLocation, or initLocation followed by startLocation, builds a
 * client with fixed options and registers this object as its listener. onLocationChanged then
 * sorts every result into success or error for the OnLocationResultListener. The client field is
 * the shared state: startLocation and stopLocation need it to exist, and destroyLocation releases
 * it and sets it to null so that a later startInitLocation builds a fresh one.
 */
package com.belmeza.blademap.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.belmeza.blademap.base.utils.Logger;

public class LocationUtil implements AMapLocationListener {
    /**
     * Created lazily by getInstance on first use; every caller then shares this instance, its
     * client and its one result listener.
     */
    private static LocationUtil locationUtils;

    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationClientOption;

    public interface OnLocationResultListener {
        public void setSuccess(AMapLocation amapLocation);

        public void setErr(String errMsg);
    }
    /**
     * Only one listener is held, and setting a new one replaces the old. onLocationChanged calls
     * it for every result, so it must be set before locating starts.
     */
    private OnLocationResultListener onLocationResultListener;

    private LocationUtil() {
    }

    public static LocationUtil getInstance() {
        if (locationUtils == null) {
            locationUtils = new LocationUtil();
        }

        return locationUtils;
    }

    public void setOnLocationResultListener(OnLocationResultListener onLocationResultListener) {
        this.onLocationResultListener = onLocationResultListener;
    }

    public AMapLocationClient initLocation(Context mContext) {
        Logger.i("xxx定位", "初始化");

        locationClient  = new AMapLocationClient(mContext.getApplicationContext());

        locationClientOption = setClientDefaultOption(locationClient);

        // 设置定位参数
        locationClient.setLocationOption(locationClientOption);
        // 设置定位监听
        locationClient.setLocationListener(this);

        // The client is returned and also kept in the field; startLocation, stopLocation and
        // destroyLocation act on the kept one.
        return locationClient;
    }

    private AMapLocationClientOption setClientDefaultOption(AMapLocationClient locationClient) {
        AMapLocationClientOption mOption = new AMapLocationClientOption();

        // High accuracy mode with continuous positioning: a fix every 10000 ms (10 s), a 30000 ms
        // network timeout, address fields filled in, and Wi-Fi scanning and the location cache
        // turned on.
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        mOption.setGpsFirst(false);
        mOption.setHttpTimeOut(30000);
        mOption.setInterval(10000L);
        mOption.setNeedAddress(true);
        mOption.setOnceLocation(false);
        mOption.setOnceLocationLatest(false);
        // setLocationProtocol is static, so HTTP applies to the whole process and not only to this
        // option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        mOption.setSensorEnable(false);
        mOption.setWifiScan(true);
        mOption.setLocationCacheEnable(true);

        return mOption;
    }

    /**
     * Acts only when no client exists, so repeated calls do not build a second client; after
     * destroyLocation it sets up and starts again.
     */
    public void startInitLocation(Context context){
        if(locationClient == null) {
            initLocation(context);
            getInstance().startLocation();
        }
    }

    public void startLocation() {
        Logger.i("xxx定位", "启动定位");

        // Needs initLocation to have run, because locationClient is null before that and after
        // destroyLocation.
        locationClient.startLocation();
    }

    public void stopLocation() {
        Logger.i("xxx定位", "停止定位");

        locationClient.stopLocation();
    }

    public void destroyLocation() {
        if (null != locationClient) {
            locationClient.onDestroy();
            // Clearing both fields lets the null check in startInitLocation build a new client
            // later.
            locationClient = null;
            locationClientOption = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        Logger.i("xxx定位结果", String.valueOf(location));
        // There are three outcomes. Error code 0 reports the location object through setSuccess. A
        // non-zero code reports the getLocationDetail text through setErr. A null location reports
        // the fixed text "定位失败" through setErr.
        if (location != null) {
            StringBuffer sb = new StringBuffer();
            //errCode等于0代表定位成功，其他的为定位失败
            if(location.getErrorCode() == 0){
                // The street, AOI name and description text is only logged; the listener gets the
                // full location object.
                sb.append(location.getStreet() + location.getAoiName() + location.getDescription());
                String result = sb.toString();
                Logger.i("xxx定位结果", result);
                onLocationResultListener.setSuccess(location);
            }else{
                //定位失败
                sb.append(location.getLocationDetail());
                String result = sb.toString();
                Logger.i("xxx定位结果", result);
                onLocationResultListener.setErr(result);
            }
        } else {
            String result = "定位失败";
            Logger.i("xxx定位结果", result);
            onLocationResultListener.setErr(result);
        }
    }
}
