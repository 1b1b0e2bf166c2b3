/*
 * Checks the screen for one number's call records, using CallHistory rows saved to the app's
 * database before the activity starts. Three records are saved, two for one number and one for
 * another. The screen is opened with the first record's id and must show that record's name,
 * number and status, list both records of its number, and on the call button start an ACTION_CALL
 * intent to it. Call and phone-state permissions are granted first so the call click can go ahead.
 */
package com.calnozo.call.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnozo.call.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import test.liruimin.utils.sql.CallHistory;

/** One number's call records: the chosen record on top, all records of that number below, redial. */
@RunWith(RobolectricTestRunner.class)
public class HaveToCallActivityTest {

    @Test
    public void showsTheNumbersRecordsAndRedials() {
        // Only the first record is kept; save assigns its id, which is put into the intent as an
        // int extra.
        CallHistory first = record("13800000001", 1, "2024-01-01 10:00:00");
        record("13800000001", 3, "2024-01-02 10:00:00");
        // A record for a different number must stay out of the list, so the count below is 2, not
        // 3.
        record("13900000009", 0, "2024-01-03 10:00:00");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HaveToCallActivity.class)
                .putExtra("id", (int) first.getId());
        HaveToCallActivity activity = Robolectric.buildActivity(HaveToCallActivity.class, intent).setup().get();

        assertEquals("张三 13800000001", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        String[] status = activity.getResources().getStringArray(R.array.status);
        // Status 1 maps to index 1 of the status string array.
        assertEquals(status[1], ((TextView) activity.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        activity.findViewById(R.id.ll_call).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());
    }

    /**
     * Every record gets the same name and remark; only number, status and creation time vary.
     */
    private static CallHistory record(String number, int status, String createTime) {
        CallHistory history = new CallHistory();
        history.setName("张三");
        history.setMobileNumber(number);
        history.setRemark("回访");
        history.setStatus(status);
        history.setCreateTime(createTime);
        history.save();
        return history;
    }
}
