/*
 * Maps Android permission names to localized explanation strings from app resources, either one at
 * a time or as a newline-joined block for a list. getPermissionExplanation is the single lookup: a
 * switch over eighteen Manifest permission constants, with a default resource for any other name.
 * PermissionConverter parses these same strings to build short names. Changing the wording of
 * these resources therefore changes both the full description and the derived nickname.
 */
package test.liruimin.utils.permission;

import android.Manifest;
import android.content.Context;

import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

import test.liruimin.utils.R;

public final class PermissionDescriptionConvert {

    /**
     * 获取权限说明
     * @param context 上下文
     * @param permissions 权限列表
     * @return 说明
     */
    public static String getPermissionDescription(Context context, List<IPermission> permissions) {
        // Each explanation is followed by a newline, and the final trim drops the last one. Two
        // permissions give "X\nY", and an empty list gives "". Trim also removes any whitespace at
        // the very start of the first explanation.
        StringBuilder stringBuffer = new StringBuilder();
        for (IPermission permission : permissions) {
            String name = permission.getPermissionName();
            // Duplicate permissions in the list are explained twice, because nothing filters them
            // out.
            stringBuffer.append(getPermissionExplanation(context, name));
            stringBuffer.append("\n");
        }
        return stringBuffer.toString().trim();
    }

    /**
     * 获取权限说明
     * @param context 上下文
     * @param permissionName 权限名
     * @return 说明
     */
    public static String getPermissionExplanation(Context context, String permissionName) {
        String newDesc;
        // A switch on a String compares with equals, so a null permissionName throws
        // NullPointerException. The name must match the full constant exactly, e.g.
        // "android.permission.CAMERA".
        switch (permissionName) {
            case Manifest.permission.CAMERA:
                newDesc = context.getString(R.string.permission_camera_explanation);
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                newDesc = context.getString(R.string.permission_read_external_storage_explanation);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                newDesc = context.getString(R.string.permission_write_external_storage_explanation);
                break;
            case Manifest.permission.CALL_PHONE:
                newDesc = context.getString(R.string.permission_call_phone_explanation);
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                newDesc = context.getString(R.string.permission_access_fine_location_explanation);
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                newDesc = context.getString(R.string.permission_access_coarse_location_explanation);
                break;
            case Manifest.permission.RECORD_AUDIO:
                newDesc = context.getString(R.string.permission_record_audio_explanation);
                break;
            case Manifest.permission.SEND_SMS:
                newDesc = context.getString(R.string.permission_send_sms_explanation);
                break;
            case Manifest.permission.READ_SMS:
                newDesc = context.getString(R.string.permission_read_sms_explanation);
                break;
            case Manifest.permission.RECEIVE_SMS:
                newDesc = context.getString(R.string.permission_receive_sms_explanation);
                break;
            case Manifest.permission.READ_CONTACTS:
                newDesc = context.getString(R.string.permission_read_contacts_explanation);
                break;
            case Manifest.permission.WRITE_CONTACTS:
                newDesc = context.getString(R.string.permission_write_contacts_explanation);
                break;
            case Manifest.permission.GET_ACCOUNTS:
                newDesc = context.getString(R.string.permission_get_accounts_explanation);
                break;
            case Manifest.permission.READ_PHONE_STATE:
                newDesc = context.getString(R.string.permission_read_phone_state_explanation);
                break;
            case Manifest.permission.READ_CALL_LOG:
                newDesc = context.getString(R.string.permission_read_call_log_explanation);
                break;
            case Manifest.permission.WRITE_CALL_LOG:
                newDesc = context.getString(R.string.permission_write_call_log_explanation);
                break;
            case Manifest.permission.BLUETOOTH:
                newDesc = context.getString(R.string.permission_bluetooth_explanation);
                break;
            case Manifest.permission.BLUETOOTH_ADMIN:
                newDesc = context.getString(R.string.permission_bluetooth_admin_explanation);
                break;
            // Any other name, such as android.permission.POST_NOTIFICATIONS, gets the generic
            // default explanation.
            default:
                newDesc = context.getString(R.string.default_permission_explanation);
                break;
        }
        return newDesc;
    }

}
