/*
 * Holds a client state code, its description and an optional CallVehiclesEntity. It extends
 * nothing, so unlike the BaseEntity classes it is not Serializable.
 */
package com.belmeza.blademap.entity;

public class ClientStateEntity  {
    private int state;
    private String dscr;

    private CallVehiclesEntity vehiclesEntity;

    public CallVehiclesEntity getVehiclesEntity() {
        return vehiclesEntity;
    }

    public void setVehiclesEntity(CallVehiclesEntity vehiclesEntity) {
        this.vehiclesEntity = vehiclesEntity;
    }

    public ClientStateEntity(int state, String dscr, CallVehiclesEntity vehiclesEntity) {
        this.state = state;
        this.dscr = dscr;
        this.vehiclesEntity = vehiclesEntity;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDscr() {
        return dscr;
    }

    public void setDscr(String dscr) {
        this.dscr = dscr;
    }

    /**
     * Leaves vehiclesEntity null, so callers of getVehiclesEntity must handle null.
     */
    public ClientStateEntity(int state, String dscr) {
        this.state = state;
        this.dscr = dscr;
    }
}
