/*
 * Holds one search point result: its short name, its detailed address name and its LatLng. The
 * constructor sets all three, and setters allow each to be replaced later.
 */
package com.belmeza.blademap.entity;

import com.amap.api.maps.model.LatLng;

public class SearchPointResultEntity extends BaseEntity {
    private String addressSimpeName;
    private String addressDetailsName;
    private LatLng addressLatLng;

    public String getAddressSimpeName() {
        return addressSimpeName;
    }

    public void setAddressSimpeName(String addressSimpeName) {
        this.addressSimpeName = addressSimpeName;
    }

    public String getAddressDetailsName() {
        return addressDetailsName;
    }

    public void setAddressDetailsName(String addressDetailsName) {
        this.addressDetailsName = addressDetailsName;
    }

    public LatLng getAddressLatLng() {
        return addressLatLng;
    }

    public void setAddressLatLng(LatLng addressLatLng) {
        this.addressLatLng = addressLatLng;
    }

    /**
     * No argument is checked, so any of the three may be stored as null; users of getAddressLatLng
     * should expect that.
     */
    public SearchPointResultEntity(String addressSimpeName, String addressDetailsName, LatLng addressLatLng) {
        this.addressSimpeName = addressSimpeName;
        this.addressDetailsName = addressDetailsName;
        this.addressLatLng = addressLatLng;
    }
}
