/*
 * Shows short toasts, either on the application context or on a context the caller supplies.
 */
package com.belmeza.blademap.base.utils;

import android.content.Context;
import android.widget.Toast;

import com.belmeza.blademap.App;

/**
 * Title:吐司工具类
 */
public class ToastUtils {

    public static void show(String msg) {
        Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the given context, such as an Activity, instead of the application.
     */
    public static void showInActivity(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
