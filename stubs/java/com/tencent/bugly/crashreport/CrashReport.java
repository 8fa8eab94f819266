// Stand-in for the Tencent Bugly crash-report SDK (see README, stubs/): plain. The real client
// would reach Bugly's servers on every start, which nothing here may do; this one only logs.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "crash reports are not sent in this build (app id " + appId + ")");
    }
}
