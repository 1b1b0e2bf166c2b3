package com.calnozo.call.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;

import telephony.SimCardHelper;

/**
 * SIM slot state, dialling (on a chosen slot or the default one) and hanging up; the first three
 * are telephony.SimCardHelper's.
 */
public class SimUtils {

    /**
     * The state of the SIM in slot 0 or 1, as TelephonyManager.SIM_STATE_*.
     */
    public static int getSimState(int slot, Activity activity) {
        return SimCardHelper.getSimState(slot, activity);
    }

    /**
     * Dials number on the SIM of slot, or on the default SIM when that slot has no phone account.
     */
    public static void call(Activity activity, int slot, String number) {
        SimCardHelper.callWithSim(activity, slot, number);
    }

    public static void call(Activity activity, String number) {
        SimCardHelper.call(activity, number);
    }

    /**
     * Hangs up the current call; needs the ANSWER_PHONE_CALLS permission, and API 28 (before it
     * there is no call to hang up with, and the call goes on).
     */
    public static void endCall(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        TelecomManager telecomManager = (TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE);
        try {
            telecomManager.endCall();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
