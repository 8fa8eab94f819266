/*
 * Checks network connectivity through the application's ConnectivityManager. accessInternet walks
 * every network the system reports, printing each one's state and type name, and answers true at
 * the first connected one. isWifi answers whether the active network is Wi-Fi, and any exception
 * counts as no.
 */
package com.belmeza.blademap.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belmeza.blademap.App;

public class NetworkUtils {
    public static boolean accessInternet() {
        ConnectivityManager connectivityManage = null;

        if (connectivityManage == null) {
            // The manager is fetched from the application instance on every call.
            connectivityManage = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo[] networkInfo = connectivityManage.getAllNetworkInfo();
        // A null or empty network array falls through to false.
        if (networkInfo != null && networkInfo.length > 0) {
            for (int i = 0; i < networkInfo.length; i++) {
                System.out.println(i + "===网络状态===" + networkInfo[i].getState());
                System.out.println(i + "===网络名字===" + networkInfo[i].getTypeName());
                // Returns at the first CONNECTED entry, so later entries are neither checked nor
                // printed.
                if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isWifi() {
        ConnectivityManager connManager = null;
        try {
            if (connManager == null) {
                connManager = (ConnectivityManager) App.getInstance().getApplicationContext().getSystemService(App.getInstance().getApplicationContext().CONNECTIVITY_SERVICE);
            }
            NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
            // No active network (null) counts as not Wi-Fi.
            if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

    }
}
