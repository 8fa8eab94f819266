// Stand-in for the AMap Android map SDK (see README, stubs/): a plain renderer for this project.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/** A marker icon: a bitmap, or a drawable resource id that the renderer would load. */
public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getResourceId() {
        return resourceId;
    }
}
