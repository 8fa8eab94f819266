/*
 * Reacts to each broadcast it receives by checking whether any network is connected and updating
 * shared static flags. When none is connected, it clears App.isConnect and MainActivity2.isLogin
 * and destroys the SocketRequest singleton's socket. When one is connected, it sets App.isConnect
 * and calls LoginActivity.autoLogin, unless the running activity name contains the welcome, login
 * or register activity class name. Below API 21 it looks up the Wi-Fi and mobile NetworkInfo by
 * type; from API 21 on it scans every network from getAllNetworks.
 */
package com.belmeza.blademap.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.belmeza.blademap.App;
import com.belmeza.blademap.activity.LoginActivity;
import com.belmeza.blademap.activity.MainActivity2;
import com.belmeza.blademap.activity.RegisterActivity;
import com.belmeza.blademap.activity.WelcomeActivity;
import com.belmeza.blademap.base.utils.SharedPrefUtils;
import com.belmeza.blademap.base.utils.VersionUtils;

public class NetChangeBroadcastReceiver extends BroadcastReceiver {

    String TAG = "test网络广播";
    String TAG1 = "test网络广播";

    public NetChangeBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG1, "网络状态发生变化" + intent.getAction());

        // getAllNetworks and getNetworkInfo(Network) exist only from API 21, so older devices use
        // the type-based lookups instead.
        if (Build.VERSION.SDK_INT < 21) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo dataNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // A missing NetworkInfo counts as disconnected, and the device is treated as offline
            // only when both Wi-Fi and mobile are absent or not connected.
            if ((wifiNetworkInfo == null || !wifiNetworkInfo.isConnected())
                    && (dataNetworkInfo == null || !dataNetworkInfo.isConnected())) {
                Log.i("xxx", "WIFI已断开,移动数据已断开");
                App.isConnect = false;
                MainActivity2.isLogin = false;
                // isLogin is cleared in the same step that the socket is destroyed, so code
                // reading the flag afterwards sees no login.
                SocketRequest.getInstance().destroySocket();
            } else {
                Log.i("xxx", "WIFI已断开,移动数据已连接");
                App.isConnect = true;
                String RunningActivityName = VersionUtils.getRunningActivityName(context);
                Log.i("xxx", "RunningActivityName=" + RunningActivityName);
                // autoLogin is skipped while one of the three entry screens is running. For
                // example, a running name equal to LoginActivity's full class name makes its
                // contains check true, so the whole condition is false.
                if (!RunningActivityName.contains(WelcomeActivity.class.getName()) &&
                        !RunningActivityName.contains(LoginActivity.class.getName()) &&
                        !RunningActivityName.contains(RegisterActivity.class.getName()))
                    LoginActivity.autoLogin();
            }

        } else {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = connMgr.getAllNetworks();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < networks.length; i++) {
                // getNetworkInfo(Network) can return null for a network that is no longer known,
                // which the null check covers.
                NetworkInfo networkInfo = connMgr.getNetworkInfo(networks[i]);
                if (networkInfo != null && networkInfo.isConnected()) {
                    sb.append(" 网络connect is true");
                }
            }

            // sb grows once per connected network, so it is empty when no listed network is
            // connected (or none is listed).
            if (sb.length() == 0) {
                Log.i("xxx", "API level 大于23---没有网络！");
                App.isConnect = false;
                MainActivity2.isLogin = false;
                SocketRequest.getInstance().destroySocket();
            } else {
                Log.i("xxx", "网络连接成功");
                App.isConnect = true;
                Log.i("xxx", "网络连接成功SharedPrefUtils.LoginSuccess" + SharedPrefUtils.getBoolean("LoginSuccess"));
                String RunningActivityName = VersionUtils.getRunningActivityName(context);
                Log.i("xxx", "RunningActivityName=" + RunningActivityName);
                // This is the same entry-screen check as in the pre-21 branch, so both branches
                // attempt autoLogin under the same conditions.
                if (!RunningActivityName.contains(WelcomeActivity.class.getName()) &&
                        !RunningActivityName.contains(LoginActivity.class.getName()) &&
                        !RunningActivityName.contains(RegisterActivity.class.getName()))
                    LoginActivity.autoLogin();
            }
        }
    }
}
