/*
 * Writes info-level Android log lines under a fixed tag, with an optional suffix appended to that
 * tag.
 */
package com.belmeza.blademap.base.utils;

import android.util.Log;

/**
 * @describe 默认的“xxx”
 */
public class Logger {
    public static void i(String msg) {
        Log.i("xxx", msg);
    }

    public static void i(String tag, String msg) {
        Log.i("xxx" + tag, msg);
    }
}
