/*
 * Picks the explanation shown before requesting permissions from only the first entry of the
 * array. It covers call phone and read phone state, and gives "" for any other permission, for
 * null or for an empty array.
 */
package com.calnozo.call.utils;

import android.Manifest;

public class PermissionsDialogHint {

    public static String getText(String[] permissions) {


        if (permissions != null && permissions.length > 0) {
            switch (permissions[0]) {
                case Manifest.permission.CALL_PHONE://需要获取通话权限
                    return "APP进行自动拨打电话，需要获取您的拨打电话权限";


                case Manifest.permission.READ_PHONE_STATE://获取手机状态
                    return "APP进行自动拨打电话，需要获取您的设备状态权限";


            }

        }

        return "";


    }
}
