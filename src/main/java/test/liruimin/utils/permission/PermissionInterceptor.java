package test.liruimin.utils.permission;

import android.app.Activity;
import android.widget.Toast;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.OnPermissionInterceptor;
import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

/**
 * While Android asks for permissions, shows at the top of the screen what each one is for
 * (TopDialog with PermissionDescriptionConvert's texts); afterwards tells the user which were
 * denied.
 */
public class PermissionInterceptor implements OnPermissionInterceptor {

    private TopDialog dialog;

    @Override
    public void onRequestPermissionStart(Activity activity, List<IPermission> requestList) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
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
        if (!deniedList.isEmpty()) {
            Toast.makeText(activity, "未授予权限：\n" + PermissionDescriptionConvert.getPermissionDescription(activity, deniedList),
                    Toast.LENGTH_LONG).show();
        }
        OnPermissionInterceptor.super.onRequestPermissionEnd(activity, requestList, grantedList, deniedList, callback);
    }
}
