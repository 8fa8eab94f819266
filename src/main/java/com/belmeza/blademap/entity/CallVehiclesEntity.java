/*
 * Holds the car number, SN and driver phone of the vehicle that took the order, set once in the
 * constructor and read through getters.
 */
package com.belmeza.blademap.entity;

/**
 * 司机抢单成功：车牌号、SN、司机电话
 */
public class CallVehiclesEntity extends BaseEntity {
    private String carNumber;
    private String SN;
    private String telPhone;

    public CallVehiclesEntity(String carNumber, String SN, String telPhone) {
        this.carNumber = carNumber;
        this.SN = SN;
        this.telPhone = telPhone;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getSN() {
        return SN;
    }

    public String getTelPhone() {
        return telPhone;
    }
}
