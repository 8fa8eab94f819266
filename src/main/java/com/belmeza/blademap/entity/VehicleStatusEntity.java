/*
 * Turns a vehicle trip status code into a Chinese label when constructed: 1 is waiting for the
 * car, 2 is boarded and 3 is trip ended.
 */
package com.belmeza.blademap.entity;

public class VehicleStatusEntity extends BaseEntity {
    private int Code;
    private String Msg;

    private VehicleStatusEntity() {
    }

    private VehicleStatusEntity(int Code, String Msg) {
    }

    /**
     * Any other code leaves Msg null, and a later setCode does not refresh Msg.
     */
    public VehicleStatusEntity(int Code) {
        this.Code = Code;
        switch (Code) {
            case 1:
                Msg = "等车";
                break;
            case 2:
                Msg =  "上车";
                break;
            case 3:
                Msg =  "行程结束";
                break;
        }
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }
}
