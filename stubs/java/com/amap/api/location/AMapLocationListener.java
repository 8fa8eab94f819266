// Stand-in for the AMap Android location SDK (see README, stubs/): the location device, from a setting.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
