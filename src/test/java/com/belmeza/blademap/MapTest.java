/*
 * Covers the map screen after a Shenzhen fix: the city label, the "我的位置" marker, the nearby-car
 * count and car markers, the pick-up address, the refresh lock, and a car marker that follows a
 * driver's move. It also covers a start without a fix, which must show a dialog and leave the
 * first location unset. The last test checks the online-cars dialog: rows in ascending distance, a
 * dial button and an address lookup. amap and marker are static so that MapMenuTest can reuse
 * them.
 */
package com.belmeza.blademap;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belmeza.blademap.activity.MainActivity2;
import com.belmeza.blademap.entity.NearbyVehiclesEntity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map with its fix, city, marker and nearby cars; the online-cars list. */
public class MapTest extends JobTest {

    /**
     * Reaches the AMap instance through the SupportMapFragment with id map; the cast fails if
     * another fragment type sits under that id.
     */
    static AMap amap(MainActivity2 map) {
        return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /**
     * Returns the first screen marker whose title equals the given one, or null when none does.
     * The title must not be null, since equals is called on it.
     */
    static Marker marker(MainActivity2 map, String title) {
        for (Marker m : amap(map).getMapScreenMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    /**
     * Ends as soon as the count label shows at least one car; tests needing six check that
     * themselves.
     */
    MainActivity2 withCars() throws Exception {
        final MainActivity2 map = onMap(SHENZHEN);
        waitFor("nearby cars", () -> text(map, R.id.tv_car_num).matches("车辆\\([1-9]\\d*\\)"));
        return map;
    }

    @Test
    public void fixCityMarkerAndNearbyCars() throws Exception {
        final MainActivity2 map = withCars();
        assertEquals("深圳市", text(map, R.id.tv_city));
        Marker me = marker(map, "我的位置");
        assertNotNull(me);
        // The tolerance of 1e-6 means the marker must sit on the fixed latitude, not merely near
        // it.
        assertEquals(22.5436, me.getPosition().latitude, 1e-6);
        // fewer than six cars within the first scale: the request was widened until six came
        assertTrue(MainActivity2.defNearbyVehicleScale > 1);
        // The label and App's list must agree, so the label shows the size after the last widening
        // step.
        assertEquals("车辆(" + App.nearbyVehiclesEntities.size() + ")", text(map, R.id.tv_car_num));
        assertTrue(App.nearbyVehiclesEntities.size() >= 6);
        assertNotNull(marker(map, "粤B10001"));
        // the pick-up address under the screen centre
        waitFor("the pick-up address", () -> text(map, R.id.tv_startLocation).contains("福中三路"));

        // refresh: sent once, then locked
        map.findViewById(R.id.iv_refresh).performClick();
        // Right after the tap the lock is set and the scale is back at 1; the wait below shows a
        // fresh reply widened it again.
        assertTrue(MainActivity2.isLockRefresh);
        assertEquals(1, MainActivity2.defNearbyVehicleScale);
        waitFor("refreshed cars", () -> MainActivity2.defNearbyVehicleScale > 1);

        // a driver moves a car: its marker follows
        driver("move SZ0000001 22.56000 114.07000 45");
        // The band 22.552 to 22.562 around 22.557 covers the sent 22.560 and also 22.560 shifted
        // by the 0.0027 latitude offset that RulesTest measures near Shenzhen.
        waitFor("the car to move", () -> Math.abs(marker(map, "粤B10001").getPosition().latitude - 22.557) < 0.005);
    }

    @Test
    public void withoutAFixTheMapSaysLocationFailed() throws Exception {
        // Passing null starts the map without a location; the dialog found by its text mentioning
        // amap.location stands for the failure.
        MainActivity2 map = onMap(null);
        idle();
        assertNotNull(dialogWith("amap.location"));
        assertNull(MainActivity2.myFristLocation);
    }

    @Test
    public void onlineCarsNearestFirstDialAndAddress() throws Exception {
        MainActivity2 map = withCars();
        map.findViewById(R.id.tv_car_num).performClick();
        View list = lastDialog().findViewById(R.id.recyclerView);
        RecyclerView recycler = (RecyclerView) list;
        // The recycler is measured 1080 px wide and at most 1920 px tall, then laid out, so that
        // it creates its row views; without this getChildCount could be 0.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        recycler.layout(0, 0, 1080, 1920);
        List<Double> distances = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            String distance = ((android.widget.TextView) recycler.getChildAt(i).findViewById(R.id.tv_car_distance)).getText().toString();
            // A label such as "1.23Km" becomes 1.23.
            distances.add(Double.valueOf(distance.replace("Km", "")));
        }
        // Every car must have a row, so all rows must fit in the 1920 px laid out above.
        assertEquals(App.nearbyVehiclesEntities.size(), distances.size());
        List<Double> sorted = new ArrayList<>(distances);
        java.util.Collections.sort(sorted);
        // The list must equal its sorted copy, so the nearest car comes first.
        assertEquals(sorted, distances);

        View first = recycler.getChildAt(0);
        first.findViewById(R.id.im_phone).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent must carry the car's number, which in these fixtures begins with 138.
        assertTrue(dial.getData().toString().startsWith("tel:138"));

        first.findViewById(R.id.im_poi).performClick();
        // The address comes back asynchronously as a toast; "区" (district) marks a resolved
        // address.
        waitFor("the car's address", () -> lastToast() != null && lastToast().contains("区"));
    }
}
