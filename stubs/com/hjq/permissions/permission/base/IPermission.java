// Stand-in for XXPermissions (com.hjq.permissions), which the registry does not serve: one Android
// permission, passed around in lists and Intent extras (so Parcelable).
package com.hjq.permissions.permission.base;

import android.content.Context;
import android.os.Parcelable;

public interface IPermission extends Parcelable {
    /** The Android name, e.g. android.permission.READ_CONTACTS. */
    String getPermissionName();

    /** Whether Android grants it to the app now. */
    boolean isGrantedPermission(Context context);
}
