/*
 * Receives either the granted or the denied permissions of a PermissionManager request.
 */
package com.belmeza.blademap.base.permission;

import java.util.ArrayList;

public interface PerimissionsCallback {
    void onGranted(ArrayList<PermissionEnum> grantedList);

    void onDenied(ArrayList<PermissionEnum> deniedList);
}
