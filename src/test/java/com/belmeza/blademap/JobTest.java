package com.belmeza.blademap;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belmeza.blademap.activity.LoginActivity;
import com.belmeza.blademap.activity.MainActivity2;
import com.belmeza.blademap.dialog.CustomCallingLodingDialog;
import com.belmeza.blademap.dialog.ProgressDialogHelper;
import com.belmeza.blademap.network.SocketRequest;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A rider's session against the dispatch server stand-in, run from its source on this machine
 * (127.0.0.1, set in the POM), with the app as Android joins it: App binds SocketService
 * (BoundApp), activities are started from the intents the app sends, and the main looper runs
 * what the app posts while the network threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    /** 深圳市民中心, GCJ-02. */
    static final String SHENZHEN = "22.54360,114.05960";
    private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);
    private static Process server;
    private static Writer serverIn;
    static final List<String> serverOut = new ArrayList<>();

    protected App app;

    @Before
    public void startSession() throws Exception {
        startServer();
        app = (App) RuntimeEnvironment.getApplication();
        // The app keeps this state in statics, which outlive one test's application.
        MainActivity2.isLogin = false;
        MainActivity2.myFristLocation = null;
        MainActivity2.mySearchNearbyLatLng = null;
        MainActivity2.sceernCenterLatLng = null;
        MainActivity2.defNearbyVehicleScale = 1;
        MainActivity2.isDropUp = false;
        MainActivity2.isLockRefresh = false;
        App.isCallingCarsWaitting = false;
        ProgressDialogHelper.dismiss();
        System.clearProperty("amap.location");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        idle();
    }

    @After
    public void endSession() throws Exception {
        if (App.getSocketService() != null) {
            App.getSocketService().destroySocket();
        }
        // a driver's details dialog closes here, not on its timer during the next test
        CustomCallingLodingDialog.getInstance().allDismiss();
        idle();
        // A new bus for the next test: activities of this one stay registered on the old one.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    private static synchronized void startServer() throws Exception {
        if (server != null && server.isAlive()) {
            return;
        }
        try (Socket running = new Socket("127.0.0.1", Constant.PORTs)) {
            return; // started by hand (the README's start); driver() needs one started here
        } catch (java.io.IOException notRunning) {
            // start it here
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/server/DispatchServer.java").redirectErrorStream(true).start();
        serverIn = new OutputStreamWriter(server.getOutputStream(), StandardCharsets.UTF_8);
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        Thread reader = new Thread(() -> {
            try {
                String line;
                while ((line = out.readLine()) != null) {
                    synchronized (serverOut) {
                        serverOut.add(line);
                    }
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 60000;
        while (!serverSaid("dispatch server on")) {
            if (!server.isAlive() || System.currentTimeMillis() > end) {
                fail("the server stand-in did not start: " + serverOut);
            }
            Thread.sleep(50);
        }
    }

    static boolean serverSaid(String part) {
        synchronized (serverOut) {
            for (String line : serverOut) {
                if (line.contains(part)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A drivers' side line typed on the server's standard input. */
    static void driver(String line) throws Exception {
        assertNotNull("the server was started by hand; stop it to run this", serverIn);
        int before;
        synchronized (serverOut) {
            before = serverOut.size();
        }
        serverIn.write(line + "\n");
        serverIn.flush();
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            synchronized (serverOut) {
                if (serverOut.size() > before) {
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                fail("the server did not answer " + line);
            }
            Thread.sleep(20);
        }
    }

    static String newPhone() {
        return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000L);
    }

    /** Registers an account with the app's own request frames, over a socket of its own. */
    static void account(String phone, String password) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", Constant.PORTs)) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            Bundle ask = new Bundle();
            ask.putString("PhoneNumble", phone);
            socket.getOutputStream().write(SocketRequest.getInstance().getPackedRequestData(1, ask).array());
            byte[] reply = readFrame(in);
            assertEquals("code request", 0, reply[0]);
            Bundle register = new Bundle();
            register.putString("user_name", phone);
            register.putString("user_psw", password);
            register.putString("user_code", new String(reply, 1, 4, StandardCharsets.US_ASCII));
            socket.getOutputStream().write(SocketRequest.getInstance().getPackedRequestData(2, register).array());
            assertEquals("register", 0, readFrame(in)[0]);
        }
    }

    private static byte[] readFrame(DataInputStream in) throws Exception {
        byte[] head = new byte[5];
        in.readFully(head);
        byte[] payload = new byte[ByteBuffer.wrap(head, 3, 2).getShort() & 0xffff];
        in.readFully(payload);
        in.readFully(new byte[5]);
        return payload;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (timers, animations, location fixes). */
    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, while the network threads work. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what + "; last toast: " + lastToast());
            }
            Thread.sleep(20);
        }
    }

    /** Starts the activity the app asked for last, as Android would, and checks which it is. */
    <T extends Activity> T follow(Class<T> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity was started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits until the app starts an activity, then follows it. */
    <T extends Activity> T waitAndFollow(final Class<T> expected) throws Exception {
        waitFor(expected.getSimpleName() + " to start", () -> shadowOf(app).peekNextStartedActivity() != null);
        return follow(expected);
    }

    /** Logs a new account in through the login screen; returns the map screen with a fix at the given place. */
    MainActivity2 onMap(String location) throws Exception {
        String phone = newPhone();
        account(phone, "secret1");
        if (location != null) {
            System.setProperty("amap.location", location);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user, phone);
        type(login, R.id.et_psw, "secret1");
        login.findViewById(R.id.bt_login).performClick();
        return waitAndFollow(MainActivity2.class);
    }

    /** The map, logged in, with the address under the screen centre looked up. */
    MainActivity2 mapAt(String location) throws Exception {
        final MainActivity2 map = onMap(location);
        waitFor("login and the pick-up address", () -> MainActivity2.isLogin && text(map, R.id.tv_startLocation).length() > 0);
        return map;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the last toast, whether plain or the app's own CustomToast view. */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            List<String> texts = texts(toast.getView());
            return texts.isEmpty() ? "" : texts.get(0);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The topmost showing dialog with a text that contains the given part, or null. */
    static Dialog dialogWith(String part) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).toString().contains(part)) {
                found = dialog;
            }
        }
        return found;
    }

    /** The visible texts under a view, in screen order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0 || (hint != null && hint.length() > 0)) {
                texts.add(text.length() > 0 ? text.toString() : "[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
