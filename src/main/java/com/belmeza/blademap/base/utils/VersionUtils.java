/*
 * Answers two questions through ActivityManager: which activity class is on top of the newest
 * task, and whether the process named after the package is in the foreground.
 */
package com.belmeza.blademap.base.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 前台 Activity 与程序前后台状态
 */
public class VersionUtils {
    /**
     * 本程序栈顶 Activity 的类名；不知道时返回空字符串
     */
    public static String getRunningActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return "";
        }
        return tasks.get(0).topActivity.getClassName();
    }

    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named after the package counts, and it yields true only at
            // IMPORTANCE_FOREGROUND. Any lower importance, no matching entry, or a null list gives
            // false.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
