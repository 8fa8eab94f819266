/*
 * Records one past order: order time, plate, and start and end positions, or through the list
 * constructor, a wrapper around a list of records. Each position is kept three ways: an integer
 * scaled by 100000, decimal degrees, and a LatLng converted by MapUtils.convertLatLng. The integer
 * setters derive the doubles, then initLatLng converts the doubles into the GD fields, whose
 * setters overwrite the doubles with the converted values. Set the integers first and call
 * initLatLng once; a second call would convert values that are already converted.
 */
package com.belmeza.blademap.entity;

import com.amap.api.maps.model.LatLng;
import com.belmeza.blademap.utils.MapUtils;

import java.math.BigDecimal;
import java.util.List;

public class VehiclesOrderHistory extends BaseEntity {
    String orderTime;
    String vehicleNumber;                   //车牌号
    double longitudeStart;                     //经度
    double latitudeStart;                      //纬度
    int longitudeIntStart;
    int latitudeIntStart;
    LatLng GDLatLngStart;
    double longitudeEnd;                     //经度
    int longitudeIntEnd;
    double latitudeEnd;                      //纬度
    int latitudeIntEnd;
    LatLng GDLatLngEnd;

    public List<VehiclesOrderHistory> getLists() {
        return lists;
    }

    public void setLists(List<VehiclesOrderHistory> lists) {
        this.lists = lists;
    }

    public VehiclesOrderHistory(List<VehiclesOrderHistory> lists) {
        this.lists = lists;
    }

    /**
     * Set only by the list constructor or setLists; an order record built with the no-argument
     * constructor leaves it null.
     */
    List<VehiclesOrderHistory> lists;

    public VehiclesOrderHistory() {
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public double getLongitudeStart() {
        return longitudeStart;
    }

    public void setLongitudeStart(double longitudeStart) {
        this.longitudeStart = longitudeStart;
    }

    public double getLatitudeStart() {
        return latitudeStart;
    }

    public void setLatitudeStart(double latitudeStart) {
        this.latitudeStart = latitudeStart;
    }

    public int getLongitudeIntStart() {
        return longitudeIntStart;
    }

    /**
     * Also derives the decimal field by dividing by 100000 and rounding half-up to five places;
     * 12145678 gives 121.45678. Calling setLongitudeStart directly leaves the integer field
     * unchanged.
     */
    public void setLongitudeIntStart(int longitudeIntStart) {
        this.longitudeIntStart = longitudeIntStart;
        double dec1 = 100000.0;
        setLongitudeStart(new BigDecimal(longitudeIntStart / dec1).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue());
    }

    public void setLatitudeIntStart(int latitudeIntStart) {
        this.latitudeIntStart = latitudeIntStart;
        double dec1 = 100000.0;
        setLatitudeStart(new BigDecimal(latitudeIntStart / dec1).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue());
    }

    public void setLongitudeIntEnd(int longitudeIntEnd) {
        this.longitudeIntEnd = longitudeIntEnd;
        double dec1 = 100000.0;
        setLongitudeEnd(new BigDecimal(longitudeIntEnd / dec1).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue());
    }

    public int getLatitudeIntStart() {
        return latitudeIntStart;
    }

    public LatLng getGDLatLngStart() {
        return GDLatLngStart;
    }

    /**
     * Overwrites latitudeStart and longitudeStart with the converted values, so afterwards they no
     * longer equal the integer divided by 100000; the integer fields are untouched. A null
     * argument throws NullPointerException when its latitude is read.
     */
    public void setGDLatLngStart(LatLng GDLatLngStart) {
        this.GDLatLngStart = GDLatLngStart;
        setLatitudeStart(GDLatLngStart.latitude);
        setLongitudeStart(GDLatLngStart.longitude);
    }

    public void setLatitudeIntEnd(int latitudeIntEnd) {
        this.latitudeIntEnd = latitudeIntEnd;
        double dec1 = 100000.0;
        setLatitudeEnd(new BigDecimal(latitudeIntEnd / dec1).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue());
    }

    public double getLongitudeEnd() {
        return longitudeEnd;
    }

    public void setLongitudeEnd(double longitudeEnd) {
        this.longitudeEnd = longitudeEnd;
    }

    public double getLatitudeEnd() {
        return latitudeEnd;
    }

    public void setLatitudeEnd(double latitudeEnd) {
        this.latitudeEnd = latitudeEnd;
    }

    public int getLongitudeIntEnd() {
        return longitudeIntEnd;
    }

    public int getLatitudeIntEnd() {
        return latitudeIntEnd;
    }

    public LatLng getGDLatLngEnd() {
        return GDLatLngEnd;
    }

    /**
     * Like setGDLatLngStart, this replaces the end doubles with the converted values and leaves
     * the integer end fields as they were.
     */
    public void setGDLatLngEnd(LatLng GDLatLngEnd) {
        this.GDLatLngEnd = GDLatLngEnd;
        setLatitudeEnd(GDLatLngEnd.latitude);
        setLongitudeEnd(GDLatLngEnd.longitude);
    }

    /**
     * Each end is converted only when both of its doubles are non-zero. An order with no end
     * position yet, with the end integers at 0, keeps GDLatLngEnd null.
     */
    public void initLatLng() {
        if (longitudeStart != 0 && latitudeStart != 0) {
            setGDLatLngStart(MapUtils.convertLatLng(latitudeStart, longitudeStart));
        }
        if (longitudeEnd != 0 && latitudeEnd != 0) {
            setGDLatLngEnd(MapUtils.convertLatLng(latitudeEnd, longitudeEnd));
        }
    }
}
