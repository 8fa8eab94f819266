/*
 * Builds a permission request through chained calls; checkAsk then either answers at once or asks
 * the system for only the missing permissions. A pending request waits in a static map keyed by
 * its tag, which doubles as the request code. handleResult picks it up from there and reports
 * through the stored callback once the matching system result is passed in.
 */
package com.belmeza.blademap.base.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 权限申请：都已授予时立即 onGranted；否则向系统申请，结果由 handleResult 按 tag 交回
 */
public class PermissionManager {
    /**
     * A second checkAsk with the same tag, made before the first result arrives, replaces the
     * first entry, so only the later manager gets a callback.
     */
    private static final SparseArray<PermissionManager> PENDING = new SparseArray<>();
    private final Activity activity;
    private int tag;
    private ArrayList<PermissionEnum> permissions = new ArrayList<>();
    private PerimissionsCallback callback;

    private PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public static PermissionManager with(Activity activity) {
        return new PermissionManager(activity);
    }

    public PermissionManager tag(int tag) {
        this.tag = tag;
        return this;
    }

    public PermissionManager permission(PermissionEnum... permissions) {
        this.permissions = new ArrayList<>(Arrays.asList(permissions));
        return this;
    }

    public PermissionManager callback(PerimissionsCallback callback) {
        this.callback = callback;
        return this;
    }

    public void checkAsk() {
        ArrayList<String> ask = new ArrayList<>();
        for (PermissionEnum p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p.getPermission()) != PackageManager.PERMISSION_GRANTED) {
                ask.add(p.getPermission());
            }
        }
        if (ask.isEmpty()) {
            // callback must already be set, and it receives the full requested list.
            callback.onGranted(permissions);
        } else {
            PENDING.put(tag, this);
            ActivityCompat.requestPermissions(activity, ask.toArray(new String[0]), tag);
        }
    }

    /**
     * 由 Activity.onRequestPermissionsResult 转来
     */
    public static void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager manager = PENDING.get(requestCode);
        if (manager == null) {
            return;
        }
        // The entry is removed before reporting, so each result is handled once.
        PENDING.remove(requestCode);
        ArrayList<PermissionEnum> denied = new ArrayList<>();
        // Example: storage was already granted, so only location was asked. A result of location
        // refused gives denied = [location] and calls onDenied. Storage is absent from the result
        // arrays and so is not counted as denied.
        for (PermissionEnum p : manager.permissions) {
            int i = Arrays.asList(permissions).indexOf(p.getPermission());
            if (i >= 0 && (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED)) {
                denied.add(p);
            }
        }
        if (denied.isEmpty()) {
            manager.callback.onGranted(manager.permissions);
        } else {
            manager.callback.onDenied(denied);
        }
    }
}
