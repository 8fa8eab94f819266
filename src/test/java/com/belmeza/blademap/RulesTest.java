/*
 * Tests the rules the screen tests rely on, outside any screen flow: the WGS-84 and GCJ-02
 * conversions round trip near Shenzhen and leave points outside China unchanged; mobile numbers
 * must be eleven digits starting 13 to 19. Error events with codes 1 to 3 must end the current
 * screen and open login, while other codes only show their message. A denied storage permission
 * must be named in a dialog whose button opens the app's settings page and finishes the map.
 */
package com.belmeza.blademap;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.amap.api.maps.model.LatLng;
import com.belmeza.blademap.activity.LoginActivity;
import com.belmeza.blademap.activity.MainActivity2;
import com.belmeza.blademap.activity.SettingsActivity;
import com.belmeza.blademap.entity.ErrMsgEntity;
import com.belmeza.blademap.utils.GCJ2WGSUtil;
import com.belmeza.blademap.utils.MapUtils;
import com.belmeza.blademap.utils.ToolsUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the jobs rest on: coordinates, phone numbers, session error codes, permissions. */
public class RulesTest extends JobTest {

    @Test
    public void wgsAndGcjConvertBothWaysInsideChinaOnly() {
        // Near Shenzhen the converted point lies about 0.0027° further south and 0.0050° further
        // east, each within 0.0005°.
        LatLng gcj = MapUtils.convertLatLng(22.54655, 114.05453);
        // the offset in Shenzhen is some hundreds of metres
        assertEquals(0.0027, 22.54655 - gcj.latitude, 0.0005);
        assertEquals(0.0050, gcj.longitude - 114.05453, 0.0005);
        // Converting back must land within 0.00002°, about two metres, of the starting point.
        HashMap<String, Double> back = GCJ2WGSUtil.delta(gcj.latitude, gcj.longitude);
        assertEquals(22.54655, back.get("lat"), 0.00002);
        assertEquals(114.05453, back.get("lon"), 0.00002);

        // Tokyo is outside China, so delta must return its input exactly, with tolerance 0.
        HashMap<String, Double> tokyo = GCJ2WGSUtil.delta(35.6895, 139.6917);
        assertEquals(35.6895, tokyo.get("lat"), 0);
        assertEquals(139.6917, tokyo.get("lon"), 0);
    }

    @Test
    public void mobileNumbersAreElevenDigitsFrom13To19() {
        assertTrue(ToolsUtils.isMobileNO("13912345678"));
        assertTrue(ToolsUtils.isMobileNO("19912345678"));
        // The second digit 2 is outside 3–9; the next three lines test 10 digits, 12 digits and a
        // letter, then null, which must return false rather than throw.
        assertFalse(ToolsUtils.isMobileNO("12912345678"));
        assertFalse(ToolsUtils.isMobileNO("1391234567"));
        assertFalse(ToolsUtils.isMobileNO("139123456789"));
        assertFalse(ToolsUtils.isMobileNO("1391234567a"));
        assertFalse(ToolsUtils.isMobileNO(null));
    }

    @Test
    public void sessionErrorCodesOneToThreeReturnToLoginOthersStay() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Code 5 shows its message but leaves the screen open and starts nothing.
        EventBus.getDefault().post(new ErrMsgEntity(5));
        assertEquals("数据库错误", lastToast());
        assertFalse(settings.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Each code gets a fresh SettingsActivity because the previous one has finished; follow
        // consumes the started login so the next round starts clean.
        for (int code = 1; code <= 3; code++) {
            SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            EventBus.getDefault().post(new ErrMsgEntity(code));
            // The expected toast comes from the entity's own text for that code, so the test does
            // not fix the wording.
            assertEquals(new ErrMsgEntity(code).getErrMsg(), lastToast());
            assertTrue(screen.isFinishing());
            follow(LoginActivity.class);
        }
    }

    @Test
    public void deniedPermissionsAreNamedAndLeadToSettings() {
        // Storage and coarse location are denied so the map must ask for them on creation; the
        // saved user name is set before the map screen is built.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        com.belmeza.blademap.base.utils.SharedPrefUtils.saveString("SP_USERNAME", newPhone());
        MainActivity2 map = Robolectric.buildActivity(MainActivity2.class).setup().get();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(map).getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        // The results line up with the requested permissions in order, storage denied and location
        // granted, so only the storage dialog is expected.
        map.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = (AlertDialog) dialogWith("缺少存储权限");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is opened for this package, through a "package:" URI.
        assertEquals("package:com.belmeza.blademap", settings.getDataString());
        assertTrue(map.isFinishing());
    }
}
