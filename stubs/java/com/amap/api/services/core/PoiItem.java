// Stand-in for the AMap Android search SDK (see README, stubs/): a small working search over stubs/resources places.tsv.
package com.amap.api.services.core;

/** A place found by a search. Its text form is its name, as the SDK's. */
public class PoiItem {
    private final Places.Place place;

    public PoiItem(Places.Place place) {
        this.place = place;
    }

    public String getCityName() {
        return place.city;
    }

    public String getProvinceName() {
        return place.province;
    }

    public String getAdName() {
        return place.district;
    }

    public LatLonPoint getLatLonPoint() {
        return new LatLonPoint(place.lat, place.lon);
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return place.name;
    }
}
