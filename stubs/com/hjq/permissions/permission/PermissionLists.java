// Stand-in for XXPermissions (com.hjq.permissions), which the registry does not serve: the
// permissions the code asks for, by kind. Equal by name, so lists can be searched with contains.
package com.hjq.permissions.permission;

import android.Manifest;

import com.hjq.permissions.permission.base.IPermission;

public final class PermissionLists {
    private PermissionLists() {
    }

    public static IPermission getReadContactsPermission() {
        return new AndroidPermission(Manifest.permission.READ_CONTACTS);
    }

    public static IPermission getWriteContactsPermission() {
        return new AndroidPermission(Manifest.permission.WRITE_CONTACTS);
    }

    public static IPermission getReadExternalStoragePermission() {
        return new AndroidPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static IPermission getWriteExternalStoragePermission() {
        return new AndroidPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static IPermission getCameraPermission() {
        return new AndroidPermission(Manifest.permission.CAMERA);
    }

    public static IPermission getCallPhonePermission() {
        return new AndroidPermission(Manifest.permission.CALL_PHONE);
    }

    public static IPermission getReadCallLogPermission() {
        return new AndroidPermission(Manifest.permission.READ_CALL_LOG);
    }

    public static IPermission getReadPhoneStatePermission() {
        return new AndroidPermission(Manifest.permission.READ_PHONE_STATE);
    }

    public static IPermission getSystemAlertWindowPermission() {
        return new AndroidPermission(Manifest.permission.SYSTEM_ALERT_WINDOW);
    }
}
