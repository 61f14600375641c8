// Stand-in for euzee permissionUtil's PermissionCallback (com.github.euzee.permission, not served here).
package com.github.euzee.permission;

public abstract class PermissionCallback {

    public abstract void onPermissionGranted();

    public abstract void onPermissionDenied();
}
