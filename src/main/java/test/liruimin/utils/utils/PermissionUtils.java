/*
 * Turns Android permission strings into Chinese display names and purpose sentences for showing to
 * users. getPermissionInfo walks its arguments in order and, through getSinglePermissionInfo,
 * pairs each permission's name from getPermissionName with its purpose from getPermissionPurpose
 * in a PermissionInfo. Both lookups cover the same twelve permissions and fall back to fixed text
 * for anything else; nothing is kept between calls.
 */
package test.liruimin.utils.utils;

import android.Manifest;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Gives the same text as getPermissionName; a permission outside the twelve handled cases gets
     * the unknown-permission label.
     */
    public static String getPermissionDisplayTitle(String permission) {
        return getPermissionName(permission);
    }

    /**
     * One entry per argument in argument order, duplicates included; calling with no arguments
     * returns an empty list.
     */
    public static List<PermissionInfo> getPermissionInfo(String... permissions) {
        List<PermissionInfo> permissionInfos = new ArrayList<>();
        for (String permission : permissions) {
            PermissionInfo permissionInfo = getSinglePermissionInfo(permission);
            permissionInfos.add(permissionInfo);
        }
        return permissionInfos;
    }



    private static String getPermissionName(String permission) {
        // Switching on a String matches by equals against the constant values, and a null
        // permission throws NullPointerException. A new permission added here needs a matching
        // case in getPermissionPurpose, or it gets a name but only the generic purpose.
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return "读取存储空间权限";
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "写入存储空间权限";
            case Manifest.permission.MANAGE_EXTERNAL_STORAGE:
                return "文件管理权限";
            case Manifest.permission.CAMERA:
                return "相机权限";
            case Manifest.permission.READ_CONTACTS:
                return "读取联系人权限";
            case Manifest.permission.WRITE_CONTACTS:
                return "修改联系人权限";
            case Manifest.permission.GET_ACCOUNTS:
                return "访问手机账户权限";
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return "获取精确位置权限";
            case Manifest.permission.READ_PHONE_STATE:
                return "通话状态权限";
            case Manifest.permission.CALL_PHONE:
                return "拨打电话权限";
            case Manifest.permission.READ_CALL_LOG:
                return "读取通话记录权限";
            case Manifest.permission.WRITE_CALL_LOG:
                return "修改通话记录权限";
            default:return "未知权限";
        }
    }

    public static String getPermissionPurpose(String permission) {
        // Covers the same cases as getPermissionName; anything else gets a generic sentence rather
        // than null, so callers always receive text.
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return "此应用需要读取存储权限以访问外部存储空间。";
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "此应用需要写入存储权限以在外部存储空间中写入数据。";
            case Manifest.permission.MANAGE_EXTERNAL_STORAGE:
                return "此应用需要文件管理权限以在外部存储空间中读写数据。";
            case Manifest.permission.CAMERA:
                return "此应用需要相机权限以拍照或录制视频。";
            case Manifest.permission.READ_CONTACTS:
                return "此应用需要读取联系人权限以查看联系人信息。";
            case Manifest.permission.WRITE_CONTACTS:
                return "此应用需要修改联系人权限以编辑联系人信息。";
            case Manifest.permission.GET_ACCOUNTS:
                return "此应用需要访问手机账户权限以读取通讯录";
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return "此应用需要精准定位权限以获取精确的位置信息。";
            case Manifest.permission.READ_PHONE_STATE:
                return "此应用需要读取通话状态。";
            case Manifest.permission.CALL_PHONE:
                return "此应用需要电话权限以进行电话通话。";
            case Manifest.permission.READ_CALL_LOG:
                return "此应用需要读取通话记录权限以查看通话历史。";
            case Manifest.permission.WRITE_CALL_LOG:
                return "此应用需要编辑通话记录权限以修改通话历史。";
            default:
                return "此应用需要特定权限以进行其功能。";
        }
    }

    // 权限信息实体类
    public static class PermissionInfo {
        /**
         * Set only by the constructor; with no setters, an instance keeps the pair it was built
         * with.
         */
        private String permissionName;
        private String permissionPurpose;

        public PermissionInfo(String permissionName, String permissionPurpose) {
            this.permissionName = permissionName;
            this.permissionPurpose = permissionPurpose;
        }

        public String getPermissionName() {
            return permissionName;
        }

        public String getPermissionPurpose() {
            return permissionPurpose;
        }
    }
    /**
     * Runs both switches on the same permission, so an unhandled one yields the unknown label
     * together with the generic purpose.
     */
    private static PermissionInfo getSinglePermissionInfo(String permission) {
        String permissionName = getPermissionName(permission);
        String permissionPurpose = getPermissionPurpose(permission);
        return new PermissionInfo(permissionName, permissionPurpose);
    }
}
