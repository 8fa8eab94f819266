// Stand-in for the AMap Android map SDK (see README, stubs/): a plain renderer for this project.
package com.amap.api.maps.utils.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** A marker that moves along points. This stand-in draws no frames: a move ends at the last point. */
public class SmoothMoveMarker {
    private final Marker marker;
    private List<LatLng> points = new ArrayList<>();
    private int totalDuration;

    public SmoothMoveMarker(AMap map) {
        this.marker = map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f));
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        if (!this.points.isEmpty()) {
            marker.setPosition(this.points.get(0));
        }
    }

    public void setDescriptor(BitmapDescriptor descriptor) {
        marker.setIcon(descriptor);
    }

    public void setRotate(float rotate) {
        marker.setRotateAngle(rotate);
    }

    public void setTotalDuration(int seconds) {
        totalDuration = seconds;
    }

    public void startSmoothMove() {
        if (!points.isEmpty()) {
            marker.setPosition(points.get(points.size() - 1));
        }
    }

    public LatLng getPosition() {
        return marker.getPosition();
    }

    public Marker getMarker() {
        return marker;
    }

    public void destroy() {
        marker.destroy();
    }
}
