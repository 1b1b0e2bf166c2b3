package com.calnozo.call.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * SIM slot state, dialling (on a chosen slot or the default one) and hanging up.
 */
public class SimUtils {

    /**
     * The state of the SIM in slot 0 or 1, as TelephonyManager.SIM_STATE_*.
     */
    public static int getSimState(int slot, Activity activity) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || slot >= tm.getPhoneCount()) {
            return TelephonyManager.SIM_STATE_ABSENT;
        }
        return tm.getSimState(slot);
    }

    /**
     * Dials number on the SIM of slot, or on the default SIM when that slot has no phone account.
     */
    public static void call(Activity activity, int slot, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        TelecomManager telecomManager = (TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE);
        try {
            List<PhoneAccountHandle> accounts = telecomManager.getCallCapablePhoneAccounts();
            if (accounts != null && slot < accounts.size()) {
                intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, accounts.get(slot));
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void call(Activity activity, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Hangs up the current call; needs the ANSWER_PHONE_CALLS permission.
     */
    public static void endCall(Activity activity) {
        TelecomManager telecomManager = (TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE);
        try {
            telecomManager.endCall();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
