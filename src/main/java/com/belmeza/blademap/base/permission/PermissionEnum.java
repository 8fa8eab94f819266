/*
 * Pairs each requested Android permission string with a Chinese display name. PermissionManager
 * checks and requests permissions by the string from getPermission.
 */
package com.belmeza.blademap.base.permission;

import android.Manifest;

/**
 * 程序申请的权限及其中文名
 */
public enum PermissionEnum {
    READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE, "存储"),
    ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION, "定位");

    private final String permission;
    private final String name_cn;

    PermissionEnum(String permission, String name_cn) {
        this.permission = permission;
        this.name_cn = name_cn;
    }

    /**
     * This is the Manifest constant passed to checkSelfPermission and requestPermissions.
     */
    public String getPermission() {
        return permission;
    }

    public String getName_cn() {
        return name_cn;
    }
}
