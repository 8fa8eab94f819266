// Stand-in for the AMap Android search SDK (see README, stubs/): a small working search over stubs/resources places.tsv.
package com.amap.api.services.core;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The places the search stand-in knows, read once from places.tsv beside this class: name,
 * province, city, district, address, latitude, longitude (GCJ-02), tab-separated.
 */
public final class Places {
    public static final class Place {
        public final String name, province, city, district, address;
        public final double lat, lon;

        Place(String[] f) {
            name = f[0];
            province = f[1];
            city = f[2];
            district = f[3];
            address = f[4];
            lat = Double.parseDouble(f[5]);
            lon = Double.parseDouble(f[6]);
        }

        /** Great-circle distance in metres. */
        public double distanceTo(double latitude, double longitude) {
            return AMapUtils.calculateLineDistance(new LatLng(lat, lon), new LatLng(latitude, longitude));
        }
    }

    private static List<Place> all;

    public static synchronized List<Place> all() {
        if (all == null) {
            List<Place> places = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    Places.class.getResourceAsStream("places.tsv"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        places.add(new Place(line.split("\t")));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("places.tsv", e);
            }
            all = Collections.unmodifiableList(places);
        }
        return all;
    }

    public static Place nearest(double latitude, double longitude) {
        Place best = null;
        for (Place p : all()) {
            if (best == null || p.distanceTo(latitude, longitude) < best.distanceTo(latitude, longitude)) {
                best = p;
            }
        }
        return best;
    }
}
