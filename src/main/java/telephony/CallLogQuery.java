package telephony;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.calnozo.call.zone.bean.CallLogInfo;
import com.calnozo.call.zone.room.entity.Contact;

/**
 * Look-ups in the system call log (READ_CALL_LOG; without it nothing is found).
 */
public final class CallLogQuery {

    private static final String[] PROJECTION = {CallLog.Calls.NUMBER, CallLog.Calls.DATE,
            CallLog.Calls.DURATION, CallLog.Calls.TYPE};

    private CallLogQuery() {
    }

    /**
     * The newest call with this number within the last days, or null.
     */
    public static CallLogInfo findRecentCall(Context context, String number, int days) {
        long since = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        return first(context, CallLog.Calls.NUMBER + " = ? AND " + CallLog.Calls.DATE + " >= ?",
                new String[]{number, String.valueOf(since)});
    }

    /**
     * Fills the contact's call time and talk time (seconds) from the newest outgoing call to the
     * number dialled (getPrefix: the number with its prefix, as the phone logs it; else the bare
     * number); leaves them as they are when the log has none.
     */
    public static void query(Context context, Contact contact) {
        if (contact == null || contact.getPhone() == null) {
            return;
        }
        CallLogInfo info = first(context, CallLog.Calls.NUMBER + " = ? AND " + CallLog.Calls.TYPE + " = ?",
                new String[]{(contact.getPrefix() != null ? contact.getPrefix() : contact.getPhone()).trim(),
                        String.valueOf(CallLog.Calls.OUTGOING_TYPE)});
        if (info != null) {
            contact.setCallTime(info.getDate());
            contact.setDurationTime(info.getDuration());
        }
    }

    private static CallLogInfo first(Context context, String selection, String[] args) {
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, PROJECTION,
                selection, args, CallLog.Calls.DATE + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            CallLogInfo info = new CallLogInfo();
            info.setNumber(cursor.getString(0));
            info.setDate(cursor.getLong(1));
            info.setDuration(cursor.getLong(2));
            info.setType(cursor.getInt(3));
            return info;
        } catch (SecurityException e) {
            return null;
        }
    }
}
