/*
 * Opens this app's details page in the system settings so the user can grant permissions by hand.
 */
package com.belmeza.blademap.base.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PerUtils {
    /**
     * 打开本程序的系统设置页，让用户手动开启权限
     */
    public static void openApplicationSettings(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        // Needed when context is not an Activity, because starting an activity from outside one
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
