// Stand-in for XXPermissions (com.hjq.permissions), which the registry does not serve. Both API
// generations the code uses: names (String) with onGranted/onDenied, and IPermission with
// interceptor and onResult. Grants follow the Android permission state: a request asks Android
// (runtime permissions through the permission dialog, special ones on their settings page) and
// reports what was granted.
package com.hjq.permissions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.hjq.permissions.permission.AndroidPermission;
import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class XXPermissions {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final Activity activity;
    private final List<IPermission> permissions = new ArrayList<>();
    private OnPermissionInterceptor interceptor;

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment.requireActivity());
    }

    public XXPermissions permission(String... names) {
        for (String name : names) {
            add(new AndroidPermission(name));
        }
        return this;
    }

    public XXPermissions permission(IPermission permission) {
        add(permission);
        return this;
    }

    public XXPermissions permissions(IPermission... list) {
        for (IPermission permission : list) {
            add(permission);
        }
        return this;
    }

    private void add(IPermission permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
    }

    public XXPermissions interceptor(OnPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public void request(OnPermissionCallback callback) {
        OnPermissionInterceptor hooks = interceptor != null ? interceptor : new OnPermissionInterceptor() {
        };
        List<IPermission> requestList = new ArrayList<>(permissions);
        List<IPermission> missing = new ArrayList<>();
        for (IPermission permission : requestList) {
            if (!permission.isGrantedPermission(activity)) {
                missing.add(permission);
            }
        }
        // When the activity is not a ComponentActivity, nothing is asked for here, and every
        // permission not yet granted comes out denied at once. XXPermissions itself asks from any
        // Activity.
        if (missing.isEmpty() || !(activity instanceof ComponentActivity)) {
            finish(hooks, requestList, Collections.emptyList(), callback);
            return;
        }
        hooks.onRequestPermissionStart(activity, missing);
        askNext((ComponentActivity) activity, missing, 0, new ArrayList<>(), hooks, requestList, callback);
    }

    /**
     * Asks for the special permissions of the list one by one on their settings pages, then for
     * the runtime ones in one dialog; answers holds runtime permissions the dialog granted.
     */
    private void askNext(ComponentActivity host, List<IPermission> missing, int index, List<String> answers,
                         OnPermissionInterceptor hooks, List<IPermission> requestList,
                         OnPermissionCallback callback) {
        for (int i = index; i < missing.size(); i++) {
            IPermission permission = missing.get(i);
            if (isSpecial(permission)) {
                final int next = i + 1;
                Intent intent = ((AndroidPermission) permission).getSettingIntent(host);
                launch(host, new ActivityResultContracts.StartActivityForResult(), intent,
                        result -> askNext(host, missing, next, answers, hooks, requestList, callback));
                return;
            }
        }
        List<String> runtime = new ArrayList<>();
        for (IPermission permission : missing) {
            if (!isSpecial(permission)) {
                runtime.add(permission.getPermissionName());
            }
        }
        if (runtime.isEmpty()) {
            finish(hooks, requestList, answers, callback);
            return;
        }
        launch(host, new ActivityResultContracts.RequestMultiplePermissions(), runtime.toArray(new String[0]),
                (Map<String, Boolean> result) -> {
                    if (result != null) {
                        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                            if (Boolean.TRUE.equals(entry.getValue())) {
                                answers.add(entry.getKey());
                            }
                        }
                    }
                    finish(hooks, requestList, answers, callback);
                });
    }

    private static <I, O> void launch(ComponentActivity host,
                                      androidx.activity.result.contract.ActivityResultContract<I, O> contract,
                                      I input, androidx.activity.result.ActivityResultCallback<O> callback) {
        String key = "xxpermissions#" + NEXT_KEY.getAndIncrement();
        final ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<I> launcher = host.getActivityResultRegistry().register(key, contract, result -> {
            holder[0].unregister();
            callback.onActivityResult(result);
        });
        holder[0] = launcher;
        try {
            launcher.launch(input);
        } catch (ActivityNotFoundException e) {
            launcher.unregister();
            callback.onActivityResult(null);
        }
    }

    /** Sorts the asked permissions by their state now (or the dialog's answer) and ends the request. */
    private void finish(OnPermissionInterceptor hooks, List<IPermission> requestList, List<String> answers,
                        OnPermissionCallback callback) {
        List<IPermission> granted = new ArrayList<>();
        List<IPermission> denied = new ArrayList<>();
        for (IPermission permission : requestList) {
            if (answers.contains(permission.getPermissionName()) || permission.isGrantedPermission(activity)) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        hooks.onRequestPermissionEnd(activity, requestList, granted, denied, callback);
    }

    /** Hands an outcome on to the callback, in both API generations' forms. */
    static void deliver(Activity activity, OnPermissionCallback callback, List<IPermission> granted,
                        List<IPermission> denied) {
        if (callback == null) {
            return;
        }
        callback.onResult(granted, denied);
        if (!granted.isEmpty()) {
            callback.onGranted(names(granted), denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            boolean doNotAskAgain = false;
            for (IPermission permission : denied) {
                if (isSpecial(permission) || !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.getPermissionName())) {
                    doNotAskAgain = true;
                }
            }
            callback.onDenied(names(denied), doNotAskAgain);
        }
    }

    /** Every IPermission here is an AndroidPermission: permission(String...) and PermissionLists make only those. */
    private static boolean isSpecial(IPermission permission) {
        return ((AndroidPermission) permission).isSpecial();
    }

    private static List<String> names(List<IPermission> list) {
        List<String> names = new ArrayList<>();
        for (IPermission permission : list) {
            names.add(permission.getPermissionName());
        }
        return names;
    }

    // ---- state ----

    public static boolean isGrantedPermission(Context context, String... names) {
        for (String name : names) {
            if (!new AndroidPermission(name).isGrantedPermission(context)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isGrantedPermission(Context context, IPermission permission) {
        return permission.isGrantedPermission(context);
    }

    public static boolean isGrantedPermissions(Context context, IPermission[] permissions) {
        for (IPermission permission : permissions) {
            if (!permission.isGrantedPermission(context)) {
                return false;
            }
        }
        return true;
    }

    // ---- settings pages ----

    /** Opens the app's details page in the system settings. */
    public static void startPermissionActivity(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /** Opens the settings page where the permissions are granted (a special one's own page, else the app's details). */
    public static void startPermissionActivity(Activity activity, String... names) {
        Intent intent = names.length == 1 ? new AndroidPermission(names[0]).getSettingIntent(activity)
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startPermissionActivity(activity);
        }
    }

    /** Opens the permission's settings page and, on return, reports whether it is granted now. */
    public static void startPermissionActivity(Fragment fragment, IPermission permission, OnPermissionCallback callback) {
        Activity activity = fragment.requireActivity();
        List<IPermission> requestList = Arrays.asList(permission);
        launch((ComponentActivity) activity, new ActivityResultContracts.StartActivityForResult(),
                ((AndroidPermission) permission).getSettingIntent(activity), result -> {
                    boolean granted = permission.isGrantedPermission(activity);
                    deliver(activity, callback, granted ? requestList : Collections.emptyList(),
                            granted ? Collections.emptyList() : requestList);
                });
    }
}
