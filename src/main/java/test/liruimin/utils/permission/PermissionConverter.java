/*
 * Derives short display names for permissions from their localized explanation strings and joins
 * them into one line. The explanation text comes from PermissionDescriptionConvert, so the
 * resource wording decides the names.
 */
package test.liruimin.utils.permission;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

import test.liruimin.utils.R;

/**
 *  权限转化为易读的权限名称
 * */
public final class PermissionConverter {

    @NonNull
    public static String getNickNamesByPermissions(@NonNull Context context, @NonNull List<IPermission> permissions) {
        StringBuilder nickNamesBuilder = new StringBuilder();
        for (int i = 0; i < permissions.size(); i++) {
            String name = permissions.get(i).getPermissionName();
            String nickName = getPermissionNickName(context, name);
            nickNamesBuilder.append(nickName);
            // The separator goes only between items: three permissions give "a、b、c", one gives
            // "a", and an empty list gives an empty string.
            if (i < permissions.size() - 1) nickNamesBuilder.append("、");
        }
        return nickNamesBuilder.toString();
    }

    @NonNull
    private static String getPermissionNickName(@NonNull Context context,@NonNull String permissionName) {
        String explanation = PermissionDescriptionConvert.getPermissionExplanation(context, permissionName);
        // Keeps the text before the first "，目的" and strips every "需要" and "权限", so "需要相机权限，目的是拍照"
        // becomes "相机".
        if (explanation.contains("，目的")) {
            String nickName = explanation.substring(0, explanation.indexOf("，目的"))
                    .replace("需要", "").replace("权限", "").trim();
            if (!nickName.isEmpty()) return nickName;
        }
        if (explanation.contains("权限")) {
            int end = explanation.indexOf("权限");
            // Requiring end > 0 skips explanations that start with "权限", since nothing would
            // precede it.
            if (end > 0) {
                String nickName = explanation.substring(0, end)
                        .replace("需要", "")
                        .trim();
                if (!nickName.isEmpty()) return nickName;
            }
        }
        // 最终兜底
        return context.getString(R.string.default_permission_explanation);
    }
}
