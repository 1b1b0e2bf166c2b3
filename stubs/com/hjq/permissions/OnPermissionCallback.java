// Stand-in for XXPermissions (com.hjq.permissions), which the registry does not serve: the outcome
// of a request. Both API generations are served: the older onGranted/onDenied (names) and the newer
// onResult (permissions); a caller overrides the ones it uses and each is called.
package com.hjq.permissions;

import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

public interface OnPermissionCallback {
    /** Called when some were granted; allGranted tells whether all that were asked for were. */
    default void onGranted(List<String> permissions, boolean allGranted) {
    }

    /** Called when some were denied; doNotAskAgain when Android will not ask the user again for one of them. */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }

    /** Called once with what was granted and what was denied. */
    default void onResult(List<IPermission> grantedList, List<IPermission> deniedList) {
    }
}
