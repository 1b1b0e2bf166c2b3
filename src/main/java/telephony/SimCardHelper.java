package telephony;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * SIM slots (0 = card 1, 1 = card 2) and dialing through a chosen one.
 */
public final class SimCardHelper {

    private SimCardHelper() {
    }

    public static boolean isSimInserted(Context context, int slot) {
        int state = getSimState(slot, context);
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * A TelephonyManager.SIM_STATE_* value; SIM_STATE_READY (5) can dial.
     */
    public static int getSimState(int slot, Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return TelephonyManager.SIM_STATE_UNKNOWN;
        }
        // getSimState(slot) is API 26; before it only the default SIM's state can be asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return slot == 0 ? manager.getSimState() : TelephonyManager.SIM_STATE_UNKNOWN;
        }
        return manager.getSimState(slot);
    }

    /**
     * Dials through the SIM in slot; the system's default route when that slot has no account.
     */
    public static void callWithSim(Context context, int slot, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // The phone accounts can be listed from API 23; before it the default route dials.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                List<PhoneAccountHandle> accounts = telecom.getCallCapablePhoneAccounts();
                if (slot >= 0 && slot < accounts.size()) {
                    intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, accounts.get(slot));
                }
            } catch (SecurityException | NullPointerException e) {
                // No READ_PHONE_STATE or no telecom service: the default route dials.
            }
        }
        context.startActivity(intent);
    }

    public static void call(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }

    /**
     * The label of a SIM choice: 0 card 1, 1 card 2, 2 both in turn.
     */
    public static String getSimLabel(int selection) {
        switch (selection) {
            case 1:
                return "卡2";
            case 2:
                return "双卡轮流";
            default:
                return "卡1";
        }
    }
}
