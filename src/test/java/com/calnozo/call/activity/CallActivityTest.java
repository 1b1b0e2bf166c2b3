package com.calnozo.call.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.calnozo.call.R;
import com.calnozo.call.mine.PayActivity;
import com.vincent.filepicker.filter.entity.NormalFile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import test.liruimin.utils.sql.ImportMobile;

/** The auto-dial screen: numbers imported from a .txt, and the VIP/trial gate before dialling. */
@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void init() {
        Utils.init(RuntimeEnvironment.getApplication());
    }

    /** One number per non-empty line, the text after '+' dropped; the list and counters show them. */
    @Test
    public void txtFileFillsTheDialList() throws Exception {
        // The import's AsyncTask runs on the calling thread; its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File txt = folder.newFile("numbers.txt");
        Files.write(txt.toPath(), "13800000001+张三\n\n13800000002\n".getBytes(StandardCharsets.UTF_8));
        CallActivity activity = Robolectric.buildActivity(CallActivity.class).setup().get();

        ArrayList<NormalFile> picked = new ArrayList<>();
        picked.add(new NormalFile(txt.getPath()));
        activity.onActivityResult(2022, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ResultPickFILE", picked));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);

        assertEquals(2, recyclerView.getAdapter().getItemCount());
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_size)).getText().toString());
        assertEquals(2, LitePal.where("mobileNumber in (?, ?)", "13800000001", "13800000002").find(ImportMobile.class).size());
    }

    /** Not VIP (never logged in: no isVip stored) and no tries left: "call now" opens the pay screen instead of dialling. */
    @Test
    public void noVipAndNoTriesOpensPay() {
        SPUtils.getInstance().remove("isVip");
        SPUtils.getInstance().put("tryCount", 0);
        CallActivity activity = Robolectric.buildActivity(CallActivity.class).setup().get();

        activity.findViewById(R.id.rl_call_now).performClick();

        assertEquals(PayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
