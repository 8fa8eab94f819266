/*
 * Exercises the map's menu actions once a Shenzhen login has at least six nearby cars. Fast call
 * must lead the server to log a notice naming the six nearest serial numbers and ending with the
 * pick-up street. The city picker must return Beijing and move the camera there. Two drawer pages
 * must open, and then the first back press must leave the map running while the second finishes
 * it. The exit entry must clear the login flag and return to the login screen. Every test starts
 * from mapWithCars.
 */
package com.belmeza.blademap;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.amap.api.maps.model.LatLng;
import com.belmeza.blademap.activity.DownloadByCordActivity;
import com.belmeza.blademap.activity.LoginActivity;
import com.belmeza.blademap.activity.MainActivity2;
import com.belmeza.blademap.activity.ServiceContralActiivty;
import com.belmeza.blademap.weigth.citypicker.CityPickerActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fast call, the city picker from the map, the drawer. */
public class MapMenuTest extends JobTest {

    /**
     * Waits for both conditions because fast call needs six cars to notify and the drawer actions
     * need a logged-in session; the car list alone can fill before the login flag is set.
     */
    MainActivity2 mapWithCars() throws Exception {
        final MainActivity2 map = onMap(SHENZHEN);
        waitFor("nearby cars", () -> App.nearbyVehiclesEntities.size() >= 6 && MainActivity2.isLogin);
        return map;
    }

    @Test
    public void fastCallNotifiesTheNearestSix() throws Exception {
        MainActivity2 map = mapWithCars();
        map.findViewById(R.id.iv_fastcalling).performClick();
        ((AlertDialog) dialogWith("极速叫车将会通知")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the server's notice", () -> serverSaid("notified [SZ"));
        String notice = null;
        // serverOut is read under its own lock because another thread appends to it; if several
        // lines match, the last one is kept.
        synchronized (serverOut) {
            for (String line : serverOut) {
                if (line.contains("fast call from " + text(map, R.id.tv_name))) {
                    notice = line;
                }
            }
        }
        // The greedy leading .* makes the capture run from the last "[" to the last "]", so
        // "notified [SZ0000002, SZ0000001]" yields "SZ0000002, SZ0000001", which is then split on
        // ", ". The list is sorted so the assertion does not depend on the order the server lists
        // them in.
        java.util.List<String> sns = java.util.Arrays.asList(notice.replaceAll(".*\\[(.*)\\].*", "$1").split(", "));
        java.util.Collections.sort(sns);
        assertEquals("[SZ0000001, SZ0000002, SZ0000003, SZ0000004, SZ0000005, SZ0000006]", sns.toString());
        assertTrue(notice, notice.endsWith("福中三路"));
    }

    @Test
    public void cityPickerMovesToTheCitysGovernment() throws Exception {
        MainActivity2 map = mapWithCars();
        map.findViewById(R.id.tv_city).performClick();
        CityPickerActivity picker = follow(CityPickerActivity.class);
        CallTest.pick(picker, "北京市");
        // The picker's result is handed to the map by hand, together with the intent the map
        // started for that result; the city label is only updated after this call.
        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("北京市", text(map, R.id.tv_city));
        // Longitude above 116 shows the camera has left Shenzhen, which lies near 114.
        waitFor("the move to Beijing", () -> MapTest.amap(map).getCameraPosition().target.longitude > 116);
        LatLng target = MapTest.amap(map).getCameraPosition().target;
        assertEquals(39.9097, target.latitude, 1e-4);
        assertEquals(116.7282, target.longitude, 1e-4);
    }

    @Test
    public void drawerPagesExitAndBackTwice() throws Exception {
        MainActivity2 map = mapWithCars();
        map.findViewById(R.id.iv_mine).performClick();
        map.findViewById(R.id.ll_nav_scan_download).performClick();
        follow(DownloadByCordActivity.class);
        map.findViewById(R.id.ll_nav_service_center).performClick();
        follow(ServiceContralActiivty.class);

        // Back is pressed on the map itself after both pages were followed, so the two presses
        // test the map's own exit rule.
        map.onBackPressed();
        assertFalse(map.isFinishing());
        map.onBackPressed();
        assertTrue(map.isFinishing());
    }

    @Test
    public void exitLogsOutAndReturnsToLogin() throws Exception {
        MainActivity2 map = mapWithCars();
        map.findViewById(R.id.ll_nav_exit).performClick();
        assertFalse(MainActivity2.isLogin);
        follow(LoginActivity.class);
        assertTrue(map.isFinishing());
    }
}
