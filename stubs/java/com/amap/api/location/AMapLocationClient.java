// Stand-in for the AMap Android location SDK (see README, stubs/): the location device, from a setting.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

/**
 * Delivers fixes on the main looper at the option's interval. The device's position is the
 * system property amap.location = "lat,lon" (GCJ-02), read at each fix; its city is that of the
 * nearest known place. Without the property every fix is an error fix, code 12.
 */
public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
            if (!option.onceLocation) {
                handler.postDelayed(this, option.interval);
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(fix);
        handler.post(fix);
    }

    public void stopLocation() {
        handler.removeCallbacks(fix);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        AMapLocation location = new AMapLocation("lbs");
        String setting = System.getProperty("amap.location");
        String[] parts = setting == null ? new String[0] : setting.split(",");
        if (parts.length != 2) {
            location.setErrorCode(12);
            location.setLocationDetail("定位失败：没有可用的定位来源(amap.location 未设置)");
            return location;
        }
        double lat = Double.parseDouble(parts[0].trim());
        double lon = Double.parseDouble(parts[1].trim());
        location.setLatitude(lat);
        location.setLongitude(lon);
        Places.Place nearest = Places.nearest(lat, lon);
        if (nearest != null) {
            location.setCity(nearest.city);
            location.setStreet(nearest.address);
            location.setAoiName(nearest.name);
        }
        return location;
    }
}
