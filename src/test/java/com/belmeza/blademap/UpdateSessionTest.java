/*
 * Covers the update check, session errors, network changes and the tab screen. A newer server
 * version must download the APK with progress reaching 100, open the installer through the file
 * provider and exit the app; a SecurityManager turns that exit into an exception so the test JVM
 * keeps running. An equal version must report the app is up to date. A history query without a
 * login must return to login. Losing the network must drop the login and stop the ten-second
 * heartbeat, and regaining it must log in again. The tab screen must show one fragment at a time.
 */
package com.belmeza.blademap;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.belmeza.blademap.activity.HistoryOrderQueryActivity;
import com.belmeza.blademap.activity.LoginActivity;
import com.belmeza.blademap.activity.MainActivity;
import com.belmeza.blademap.activity.MainActivity2;
import com.belmeza.blademap.base.utils.SharedPrefUtils;
import com.belmeza.blademap.service.SocketService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check, session errors and network changes, the tab screen. */
public class UpdateSessionTest extends JobTest {

    @Test
    public void newerVersionDownloadsAndOpensTheInstaller() throws Exception {
        MainActivity2 map = onMap(null);
        // The update entry is only tapped after the login's progress dialog has closed, so the
        // later check for that dialog refers to the update's own request.
        waitFor("the login's progress dialog to close", () -> dialogWith("加载中...") == null);
        map.findViewById(R.id.ll_nav_updata).performClick();
        // the map's own check (on the permissions' grant) and this one; this one's progress dialog closed
        waitFor("both update dialogs", () -> ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && texts(d.getWindow().getDecorView()).toString().contains("New version: faster calls")).count() == 2
                && dialogWith("加载中...") == null);
        // Both dialogs hold the same layout; the first one found is the one whose button is
        // pressed and whose progress bar is checked.
        final View dialog = dialogWith("New version").getWindow().getDecorView();
        // The previous manager is kept so the finally block can restore it, even if the loop
        // fails.
        SecurityManager previous = System.getSecurityManager();
        // the app exits for the installer; this JVM must not
        System.setSecurityManager(new SecurityManager() {
            // System.exit called on the main looper throws here instead of ending the JVM, and the
            // exception comes out of idle() below.
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Every other check passes; without this override the default checks could refuse
            // calls the test and the app make, including restoring the previous manager.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        boolean exited = false;
        try {
            dialog.findViewById(R.id.btn_update).performClick();
            // The download runs in the background, so the looper is run every 20 ms for up to 15 s
            // until the exit is seen.
            long end = System.currentTimeMillis() + 15000;
            while (!exited && System.currentTimeMillis() < end) {
                try {
                    idle();
                } catch (SecurityException exit) {
                    exited = true;
                }
                Thread.sleep(20);
            }
        } finally {
            // The manager is restored before any assertion, so a failure here cannot leave the JVM
            // unable to exit.
            System.setSecurityManager(previous);
        }
        assertTrue("the app exits for the installer", exited);
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pro)).getProgress());
        File apk = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS), "blademap-2.apk");
        // The saved APK must have exactly the length of the file the stub server serves, so the
        // download was complete.
        assertEquals(new File("stubs/server/www/android/blademap-2.apk").length(), apk.length());
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer gets a content URI from the app's file provider rather than a file path.
        assertEquals("com.belmeza.blademap.fileProvider", installer.getData().getAuthority());
    }

    @Test
    public void sameVersionIsTheLatest() throws Exception {
        // The installed version code is set to 2, the version of the APK the server offers
        // (blademap-2.apk above), so the check finds nothing newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        MainActivity2 map = onMap(null);
        map.findViewById(R.id.ll_nav_updata).performClick();
        waitFor("the answer", () -> "已经是最新版本".equals(lastToast()));
    }

    @Test
    public void notLoggedInReturnsToLogin() throws Exception {
        // Nobody has logged in here, so the query's reply is a session error that must lead back
        // to login with "未登录".
        HistoryOrderQueryActivity history = Robolectric.buildActivity(HistoryOrderQueryActivity.class).setup().get();
        type(history, R.id.tv_query_start, "2020年01月01日");
        type(history, R.id.tv_query_end, "2020年01月02日");
        history.findViewById(R.id.btn_query_order).performClick();
        waitAndFollow(LoginActivity.class);
        assertEquals("未登录", lastToast());
        assertTrue(history.isFinishing());
    }

    @Test
    public void lostNetworkStopsRegainedLogsInHeartbeatEveryTenSeconds() throws Exception {
        MainActivity2 map = mapAt(SHENZHEN);
        // The heartbeat handler is private, so it is read by reflection; message code 1 is the
        // pending heartbeat.
        java.lang.reflect.Field field = SocketService.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler heartbeat = (Handler) field.get(App.getSocketService());
        assertTrue(heartbeat.hasMessages(1));
        // After 10 s the heartbeat has been sent, and a new message code 1 must be queued for the
        // next one.
        advance(10000);
        assertTrue("re-armed after sending", heartbeat.hasMessages(1));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first network and its info are kept so that the same network can be put back later.
        Network network = connectivity.getAllNetworks()[0];
        NetworkInfo info = connectivity.getNetworkInfo(network);
        // With no networks left, the connectivity broadcast must mark the app offline, drop the
        // login and cancel the heartbeat.
        shadowOf(connectivity).clearAllNetworks();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(App.isConnect);
        assertFalse(MainActivity2.isLogin);
        assertFalse("heartbeat stopped with the socket", heartbeat.hasMessages(1));

        // listed, but still connecting: offline
        shadowOf(connectivity).addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                info.getType(), info.getSubtype(), true, NetworkInfo.State.CONNECTING));
        // A network that is listed but still CONNECTING must not count as online.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(App.isConnect);

        // Restoring the original info makes the network connected again, which must trigger the
        // automatic login.
        shadowOf(connectivity).addNetwork(network, info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the automatic login", () -> MainActivity2.isLogin);
        assertTrue(App.isConnect);
    }

    @Test
    public void tabScreenShowsOneTabAtATime() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Four tabs are expected, and the fragment behind the third (index 2) is the fleet list.
        assertEquals(4, tabs.getTabCount());
        assertEquals("[主页, 发布, 车队, 我的]", texts(tabs).toString());
        assertTrue(main.homeFragment.isVisible());
        tabs.getTabAt(2).select();
        idle();
        assertFalse(main.homeFragment.isVisible());
        assertTrue(main.fleetFragment.isVisible());
        RecyclerView cars = main.fleetFragment.getView().findViewById(R.id.recyclerView);
        // The recycler is measured exactly 1080 × 1920 and laid out so its rows exist before their
        // texts are read.
        cars.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        cars.layout(0, 0, 1080, 1920);
        // The fleet list must show exactly one row with one text.
        assertEquals("[张三]", texts(cars).toString());
    }
}
