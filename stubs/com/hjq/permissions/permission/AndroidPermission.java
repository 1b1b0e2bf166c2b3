// Stand-in for XXPermissions (com.hjq.permissions), which the registry does not serve: an Android
// permission by name. Runtime permissions are checked with checkSelfPermission; the two special
// ones the code asks for (overlay, all-files access) are checked and granted on their settings pages.
package com.hjq.permissions.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.hjq.permissions.Permission;
import com.hjq.permissions.permission.base.IPermission;

public final class AndroidPermission implements IPermission {
    private final String name;

    public AndroidPermission(String name) {
        this.name = name;
    }

    @Override
    public String getPermissionName() {
        return name;
    }

    /** A permission that Android grants on a settings page, not through the permission dialog. */
    public boolean isSpecial() {
        return Manifest.permission.SYSTEM_ALERT_WINDOW.equals(name) || Permission.MANAGE_EXTERNAL_STORAGE.equals(name);
    }

    @Override
    public boolean isGrantedPermission(Context context) {
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(name)) {
            return Settings.canDrawOverlays(context);
        }
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(name)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Environment.isExternalStorageManager();
            }
            return granted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return granted(context, name);
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The settings page where the user grants it: its own page for a special one, else the app's details. */
    public Intent getSettingIntent(Context context) {
        Uri packageUri = Uri.fromParts("package", context.getPackageName(), null);
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(name)) {
            return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri);
        }
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(name) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, packageUri);
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IPermission && name.equals(((IPermission) o).getPermissionName());
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    public static final Creator<AndroidPermission> CREATOR = new Creator<AndroidPermission>() {
        @Override
        public AndroidPermission createFromParcel(Parcel source) {
            return new AndroidPermission(source.readString());
        }

        @Override
        public AndroidPermission[] newArray(int size) {
            return new AndroidPermission[size];
        }
    };
}
