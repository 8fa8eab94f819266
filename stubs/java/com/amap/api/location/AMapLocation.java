// Stand-in for the AMap Android location SDK (see README, stubs/): the location device, from a setting.
package com.amap.api.location;

import android.location.Location;

/** A fix: error code 0 with point and address parts, or an error code with a detail text. */
public class AMapLocation extends Location {
    private int errorCode;
    private String locationDetail = "";
    private String city = "";
    private String street = "";
    private String aoiName = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public void setLocationDetail(String locationDetail) {
        this.locationDetail = locationDetail;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getAoiName() {
        return aoiName;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public String getDescription() {
        return city + street + aoiName;
    }
}
