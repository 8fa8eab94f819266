/*
 * Holds a confirmed trip's start and end as address texts and LatLng points, all set once in the
 * constructor. Callers read the two addresses through getters.
 */
package com.belmeza.blademap.entity;

import com.amap.api.maps.model.LatLng;

/**
 * 确认叫车：上车点与目的地
 */
public class EnsureCallingDataEntity extends BaseEntity {
    private String startAddress;
    private String endAddress;
    private LatLng startLatLng;
    private LatLng endLatLng;

    public EnsureCallingDataEntity(String startAddress, String endAddress, LatLng startLatLng, LatLng endLatLng) {
        this.startAddress = startAddress;
        this.endAddress = endAddress;
        this.startLatLng = startLatLng;
        this.endLatLng = endLatLng;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }
}
