/*
 * Tests for choosing pick-up and destination points, calling a car and following the ride, and the
 * city picker. Each test starts from a logged-in map screen placed at a known fix. It drives the
 * dialogs by laying out their lists and tapping rows by text, and feeds driver-side events either
 * as lines to the server or as posted events. The static helpers destination, call and pick are
 * also used by other test classes.
 */
package com.belmeza.blademap;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.belmeza.blademap.activity.MainActivity2;
import com.belmeza.blademap.entity.CallVehiclesEntity;
import com.belmeza.blademap.weigth.citypicker.CityPickerActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick-up point, destination and call, ride status, fast call, city picker. */
public class CallTest extends JobTest {

    /** Lays the point dialog's list out and returns its rows' texts. */
    static List<String> rows(Dialog dialog) {
        // The dialog's list must be measured and laid out before its rows exist as child views.
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return texts(list);
    }

    static void tapRow(Dialog dialog, String text) {
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // Only rows laid out as children are searched, so call rows first; a text not found fails
        // the test and lists what was there.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /** Chooses a destination by its name from the destination dialog (searched by city). */
    static void destination(MainActivity2 map, String place) throws Exception {
        // The latest dialog after the click is taken to be the destination dialog.
        map.findViewById(R.id.ll_drop_off).performClick();
        final Dialog dialog = lastDialog();
        waitFor("destinations", () -> rows(dialog).contains(place));
        tapRow(dialog, place);
        idle();
    }

    @Test
    public void pickUpFromNearbyPlacesTipsAndAnotherCity() throws Exception {
        final MainActivity2 map = mapAt(SHENZHEN);
        map.findViewById(R.id.ll_pick_up).performClick();
        final Dialog dialog = lastDialog();
        waitFor("nearby places", () -> rows(dialog).size() > 3);
        List<String> nearby = rows(dialog);
        // The first nearby row is the place at the fix itself.
        assertEquals("深圳市民中心", nearby.get(0));
        assertTrue(nearby.contains("会展中心"));

        // typed quickly: only the last text's tips are listed
        ((EditText) dialog.findViewById(R.id.et_address)).setText("华");
        ((EditText) dialog.findViewById(R.id.et_address)).setText("华强");
        // Only the tips for the last text, 华强, may remain; tips for 华 arriving later must not
        // replace them.
        waitFor("tips", () -> rows(dialog).equals(java.util.Collections.singletonList("华强北")));
        tapRow(dialog, "华强北");
        // Tapping a tip sets it as the pick-up point on the map screen.
        assertEquals("华强北", text(map, R.id.tv_startLocation));

        // the city chooser inside the dialog; typed before the nearby places came
        map.findViewById(R.id.ll_pick_up).performClick();
        final Dialog again = lastDialog();
        ((EditText) again.findViewById(R.id.et_address)).setText("华强");
        // The text is typed before the nearby places arrive, and those late results must not
        // replace the tips.
        waitFor("tips alone", () -> rows(again).equals(java.util.Collections.singletonList("华强北")));
        again.findViewById(R.id.tv_city).performClick();
        CityPickerActivity picker = follow(CityPickerActivity.class);
        // The picker shows the city the map is in.
        assertEquals("深圳市", text(picker, R.id.tv_current_city));
        pick(picker, "广州市");
        // Robolectric does not pass an activity's result back on its own, so the picker's code and
        // intent are handed to the map here.
        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("广州市", text(map, R.id.tv_city));
        // The open dialog then searches the newly chosen city.
        waitFor("places in the other city", () -> rows(again).contains("广州市政府"));
    }

    /**
     * Finds the city's row by equal text and clicks it, which triggers the screen's item listener
     * and so its result; a missing city fails the test.
     */
    static void pick(CityPickerActivity picker, String city) {
        android.widget.ListView cities = picker.findViewById(R.id.lv_cities);
        for (int i = 0; i < cities.getCount(); i++) {
            if (city.equals(cities.getItemAtPosition(i))) {
                cities.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(city);
    }

    /** Confirms the destination's call and waits for the driver's details. */
    static void call(MainActivity2 map) throws Exception {
        // The waiting dialog must show at once, and must be gone once the driver's details dialog
        // appears.
        map.findViewById(R.id.bt_ensure).performClick();
        final Dialog waiting = dialogWith("正在为您呼叫车辆");
        assertNotNull(waiting);
        waitFor("the driver", () -> dialogWith("司机信息:粤B") != null);
        assertTrue(!waiting.isShowing());
    }

    @Test
    public void callAcceptedThenRideStatus() throws Exception {
        final MainActivity2 map = mapAt(SHENZHEN);
        destination(map, "深圳市图书馆");
        View ensure = map.findViewById(R.id.fl_ensure_view);
        assertEquals(View.VISIBLE, ensure.getVisibility());
        assertTrue(texts(ensure).contains("深圳市图书馆"));
        call(map);
        // Lets a little over three seconds of main-looper time pass before the hold-on panel is
        // checked.
        advance(3100);
        waitFor("the hold-on panel", () -> map.findViewById(R.id.ll_holdon).getVisibility() == View.VISIBLE);
        assertTrue(text(map, R.id.tv_car_num2).contains("粤B"));

        String waiting = text(map, R.id.tv_title);
        // Each status line goes to the server, and the screen title must change after each one.
        driver("status 2");
        waitFor("on board", () -> !text(map, R.id.tv_title).equals(waiting));
        String onBoard = text(map, R.id.tv_title);
        driver("status 3");
        waitFor("arrived", () -> !text(map, R.id.tv_title).equals(onBoard));
        // Time for the panel's closing after arrival before it is checked as gone.
        advance(400);
        assertEquals(View.GONE, map.findViewById(R.id.ll_holdon).getVisibility());
    }

    @Test
    public void aSecondCallAsksToCancelTheOpenOrder() throws Exception {
        final MainActivity2 map = mapAt(SHENZHEN);
        destination(map, "深圳市图书馆");
        call(map);
        advance(3100);
        // The app's waiting flag is cleared so the second call is not blocked on the device and
        // reaches the server with the first order still open.
        App.isCallingCarsWaitting = false;
        destination(map, "深圳市民中心");
        map.findViewById(R.id.bt_ensure).performClick();
        waitFor("the open-order question", () -> dialogWith("上个订单未完成，是否取消该订单？") != null);
        ((android.support.v7.app.AlertDialog) dialogWith("上个订单未完成")).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the cancellation clears the destination and shows the address panel again.
        waitFor("the cancellation", () -> "取消叫车成功".equals(lastToast()) && map.findViewById(R.id.ll_address).getVisibility() == View.VISIBLE && text(map, R.id.tv_endLocation).isEmpty());
        // After the refused call and the cancellation, exactly one pick-up marker stays on the
        // map.
        long centreMarkers = MapTest.amap(map).getMapScreenMarkers().stream().filter(m -> "上车位置".equals(m.getTitle())).count();
        assertEquals("one pick-up marker after the error and the cancellation", 1, centreMarkers);
        // the order is closed: a new call is accepted
        App.isCallingCarsWaitting = false;
        destination(map, "深圳市图书馆");
        call(map);
    }

    @Test
    public void aDriverForAnOrderOfAnEarlierScreen() throws Exception {
        final MainActivity2 map = mapAt(SHENZHEN);
        // the reply to a call made before this map screen was created: no destination chosen here
        EventBus.getDefault().post(new CallVehiclesEntity("粤B12345", "SN0000001", "13800000001"));
        // The driver's details must show even though this screen chose no destination.
        waitFor("the driver", () -> dialogWith("司机信息:粤B12345") != null);
        advance(3100);
        waitFor("the hold-on panel", () -> map.findViewById(R.id.ll_holdon).getVisibility() == View.VISIBLE);
    }

    @Test
    public void noCarNearThePickUp() throws Exception {
        // A fix where no car takes the call: the waiting dialog closes, the address panel returns
        // and the destination is cleared.
        final MainActivity2 map = mapAt("22.98810,113.26910");
        destination(map, "广州市政府");
        map.findViewById(R.id.bt_ensure).performClick();
        waitFor("no car", () -> dialogWith("正在为您呼叫车辆") == null && map.findViewById(R.id.ll_address).getVisibility() == View.VISIBLE);
        assertEquals("", text(map, R.id.tv_endLocation));
    }
}
