/*
 * Carries a position update for a vehicle identified by SN: scaled integer coordinates and
 * orientation, without plate or phone. Its getLatLng does the same scaling and conversion as
 * NearbyVehiclesEntity.
 */
package com.belmeza.blademap.entity;

import com.amap.api.maps.model.LatLng;
import com.belmeza.blademap.utils.MapUtils;

import java.math.BigDecimal;

public class NearbyVehiclesUpdataEntity extends BaseEntity {
    private String SN;                       //SN
    private int longitude=0;                   //经度
    private int latitude=0;                    //纬度
    private short orientation;               //方向

    public NearbyVehiclesUpdataEntity(String SN, int longitude, int latitude, short orientation) {
        this.SN = SN;
        this.longitude = longitude;
        this.latitude = latitude;
        this.orientation = orientation;
    }

    public int getLongitude() {
        return longitude;
    }

    public void setLongitude(int longitude) {
        this.longitude = longitude;
    }

    public int getLatitude() {
        return latitude;
    }

    public void setLatitude(int latitude) {
        this.latitude = latitude;
    }

    /**
     * Unlike getCountDistance, zero coordinates are not guarded, so an unset position converts
     * from 0.0, 0.0. For example, longitude 12145678 becomes 121.45678.
     */
    public LatLng getLatLng() {
        double dec1 = 100000.0;
        double lat = new BigDecimal(latitude / dec1).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue();
        double lon = new BigDecimal(longitude / dec1).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue();
        return MapUtils.convertLatLng(lat, lon);
    }

    public String getSN() {
        return SN;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    public short getOrientation() {
        return orientation;
    }

    public void setOrientation(short orientation) {
        this.orientation = orientation;
    }

    /**
     * The label reads NearbyVehiclesEntity and the field list opens with ", ", so log lines look
     * like those of the other class.
     */
    @Override
    public String toString() {
        return "NearbyVehiclesEntity{" +
                ", SN='" + SN + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", orientation=" + orientation +
                '}';
    }
}
