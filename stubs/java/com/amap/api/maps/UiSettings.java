// Stand-in for the AMap Android map SDK (see README, stubs/): a plain renderer for this project.
package com.amap.api.maps;

/** Map controls. This stand-in draws no controls, so the settings change nothing on screen. */
public final class UiSettings {
    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setZoomPosition(int position) {
    }
}
