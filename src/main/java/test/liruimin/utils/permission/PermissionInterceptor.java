package test.liruimin.utils.permission;

import android.app.Activity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.OnPermissionInterceptor;
import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

/**
 * While Android asks for permissions, shows at the top of the screen what each one is for
 * (TopDialog with PermissionDescriptionConvert's texts), and hides it when Android has answered.
 */
public class PermissionInterceptor implements OnPermissionInterceptor {

    private TopDialog dialog;

    @Override
    public void onRequestPermissionStart(Activity activity, List<IPermission> requestList) {
        dialog = new TopDialog(activity);
        WindowLifecycleManager.bindDialogLifecycle(activity, dialog);
        dialog.showPermissionPrompt(PermissionDescriptionConvert.getPermissionDescription(activity, requestList));
    }

    @Override
    public void onRequestPermissionEnd(Activity activity, List<IPermission> requestList,
                                       List<IPermission> grantedList, List<IPermission> deniedList,
                                       OnPermissionCallback callback) {
        if (dialog != null) {
            dialog.dismissFloatingWindow();
            dialog = null;
        }
        OnPermissionInterceptor.super.onRequestPermissionEnd(activity, requestList, grantedList, deniedList, callback);
    }
}
