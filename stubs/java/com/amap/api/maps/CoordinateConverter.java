// Stand-in for the AMap Android map SDK (see README, stubs/): the coordinate maths, done for real.
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

/** Converts GPS (WGS-84) points to AMap's GCJ-02 with the published transform; outside China unchanged. */
public class CoordinateConverter {
    public enum CoordType {GPS}

    private static final double AXIS = 6378245.0;
    private static final double ECCENTRICITY_SQUARED = 0.00669342162296594323;
    private LatLng source;

    public CoordinateConverter(Context context) {
    }

    /**
     * The type is ignored here and the enum holds only GPS; the real converter offers more source
     * types, such as Baidu, and picks its transform by the type given.
     */
    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        source = latLng;
        return this;
    }

    public LatLng convert() {
        double lat = source.latitude, lon = source.longitude;
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return source;
        }
        double x = lon - 105.0, y = lat - 35.0;
        double shiftLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + wave(x, y, 160.0, 320.0);
        double shiftLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + wave(x, x, 150.0, 300.0);
        double radLat = Math.toRadians(lat);
        double magic = 1 - ECCENTRICITY_SQUARED * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        shiftLat = shiftLat * 180.0 / ((AXIS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * Math.PI);
        shiftLon = shiftLon * 180.0 / (AXIS / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new LatLng(lat + shiftLat, lon + shiftLon);
    }

    private static double wave(double x, double u, double a3, double a4) {
        double w = (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        w += (20.0 * Math.sin(u * Math.PI) + 40.0 * Math.sin(u / 3.0 * Math.PI)) * 2.0 / 3.0;
        w += (a3 * Math.sin(u / 12.0 * Math.PI) + a4 * Math.sin(u * Math.PI / 30.0)) * 2.0 / 3.0;
        return w;
    }
}
