package com.belmeza.blademap;

import android.content.ComponentName;
import android.content.Intent;

import com.belmeza.blademap.service.SocketService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Android starts it: before App binds SocketService, the service is created and its
 * binder is what the bind call hands back (Robolectric alone would hand back none).
 */
public class BoundApp extends App {
    @Override
    public void onCreate() {
        ServiceController<SocketService> service = Robolectric.buildService(SocketService.class).create();
        Intent intent = new Intent(Constant.SERVICE_SOCKET_ACTION).setPackage(getPackageName());
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(this, SocketService.class), service.get().onBind(intent));
        super.onCreate();
    }

    /**
     * Robolectric ends each test's application with onTerminate, which a device never calls. The
     * exit message that App sends there would reconnect the closed socket, and the server's "未登录"
     * to it would reach the next test's screens.
     */
    @Override
    public void onTerminate() {
    }
}
