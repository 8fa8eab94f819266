/*
 * Describes one nearby vehicle: plate, SN, phone, integer-scaled coordinates and orientation. The
 * list constructor instead makes it a wrapper around a list of such records. getLatLng turns the
 * scaled integers into a map LatLng through MapUtils.convertLatLng, and getCountDistance uses that
 * point to give the distance in kilometres from MainActivity2.myFristLocation.
 */
package com.belmeza.blademap.entity;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.belmeza.blademap.activity.MainActivity2;
import com.belmeza.blademap.utils.MapUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class NearbyVehiclesEntity extends BaseEntity {
    private String carNumber;                //车牌号
    private String SN;                       //SN
    private String telPhone;                 //电话号码
    /**
     * Both coordinates are stored multiplied by 100000; a value of 0 counts as unset in
     * getCountDistance.
     */
    private int longitude=0;                   //经度
    private int latitude=0;                    //纬度
    private short orientation;               //方向
    /**
     * Set only by the list constructor or its setter; a single-vehicle instance leaves it null.
     */
    private List<NearbyVehiclesEntity> nearbyVehiclesEntities;

    public NearbyVehiclesEntity(String carNumber, String SN, String telPhone, int longitude, int latitude, short orientation) {
        this.carNumber = carNumber;
        this.SN = SN;
        this.telPhone = telPhone;
        this.longitude = longitude;
        this.latitude = latitude;
        this.orientation = orientation;
    }

    /**
     * Every single-vehicle field keeps its default here, with both coordinates at 0, so
     * getCountDistance on a list wrapper returns "0".
     */
    public NearbyVehiclesEntity(List<NearbyVehiclesEntity> nearbyVehiclesEntities) {
        this.nearbyVehiclesEntities = nearbyVehiclesEntities;
    }

    public List<NearbyVehiclesEntity> getNearbyVehiclesEntities() {
        return nearbyVehiclesEntities;
    }

    public void setNearbyVehiclesEntities(List<NearbyVehiclesEntity> nearbyVehiclesEntities) {
        this.nearbyVehiclesEntities = nearbyVehiclesEntities;
    }

    /**
     * Divides by 100000 and rounds half-up to five places to drop floating-point noise, then
     * converts. For example, latitude 3123456 becomes 31.23456 before MapUtils.convertLatLng.
     */
    public LatLng getLatLng() {
        double dec1 = 100000.0;
        double lat = new BigDecimal(latitude / dec1).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue();
        double lon = new BigDecimal(longitude / dec1).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue();
        return MapUtils.convertLatLng(lat, lon);
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getSN() {
        return SN;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public void setTelPhone(String telPhone) {
        this.telPhone = telPhone;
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

    public short getOrientation() {
        return orientation;
    }

    public void setOrientation(short orientation) {
        this.orientation = orientation;
    }

    /**
     * Returns "0" when there is no first location or either coordinate is zero. Otherwise
     * AMapUtils gives the straight-line distance in metres, which is divided by 1000 and formatted
     * to one decimal; 1234 m becomes 1.234 and prints as "1.2". The separator follows the default
     * locale.
     */
    public String getCountDistance() {
        if (MainActivity2.myFristLocation == null || longitude == 0 || latitude == 0) {
            return "0";
        }
        float s = AMapUtils.calculateLineDistance(MainActivity2.myFristLocation, getLatLng());//单位米
        return new DecimalFormat("0.0").format(s / 1000);//返回千米
    }

    /**
     * The nested list is left out.
     */
    @Override
    public String toString() {
        return "NearbyVehiclesEntity{" +
                "carNumber='" + carNumber + '\'' +
                ", SN='" + SN + '\'' +
                ", telPhone='" + telPhone + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", orientation=" + orientation +
                '}';
    }
}
