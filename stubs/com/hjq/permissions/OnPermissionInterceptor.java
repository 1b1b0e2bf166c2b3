// Stand-in for XXPermissions (com.hjq.permissions), which the registry does not serve: hooks around
// a request, e.g. to explain the permissions while Android asks and to tell the user about denials.
package com.hjq.permissions;

import android.app.Activity;

import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

public interface OnPermissionInterceptor {
    /** Called just before Android asks the user for askList, the requested permissions not yet granted. */
    default void onRequestPermissionStart(Activity activity, List<IPermission> askList) {
    }

    /**
     * Called when the request is over (at once, without asking, when all were already granted);
     * hands the outcome on to the callback.
     */
    default void onRequestPermissionEnd(Activity activity, List<IPermission> requestList,
                                        List<IPermission> grantedList, List<IPermission> deniedList,
                                        OnPermissionCallback callback) {
        XXPermissions.deliver(activity, callback, grantedList, deniedList);
    }
}
