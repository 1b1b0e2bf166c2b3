package com.calnozo.call.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.calnozo.call.R;
import com.calnozo.call.zone.activity.ScreeningNumberActivity;
import com.calnozo.call.zone.cursor.LeadDetailActivity;
import com.calnozo.call.zone.room.DatabaseHelper;
import com.calnozo.call.zone.room.entity.Lead;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The leads tab (zone.cursor.LeadFragment) in zone.MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LeadsTabTest {

  /** Each test has its own application: the singletons it reaches start on that one. */
  @Before
  public void onThisApplication() throws Exception {
    StartTest.closeDatabase();
    Utils.init(RuntimeEnvironment.getApplication());
  }

  /** Room's LiveData queries run here, so the test can wait for them without polling. */
  private final ExecutorService io = Executors.newSingleThreadExecutor();

  @Before
  public void roomQueriesOnIo() {
    ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
      @Override public void executeOnDiskIO(Runnable runnable) { io.execute(runnable); }
      @Override public void postToMainThread(Runnable runnable) { new Handler(Looper.getMainLooper()).post(runnable); }
      @Override public boolean isMainThread() { return Looper.getMainLooper().isCurrentThread(); }
    });
  }

  @After
  public void roomQueriesBack() {
    ArchTaskExecutor.getInstance().setDelegate(null);
    io.shutdown();
  }

  private static View leadsPage(MainActivity main) {
    ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.two);
    shadowOf(Looper.getMainLooper()).idle();
    androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.viewpager);
    return ((test.liruimin.utils.adapter.ViewPageAdapter) pager.getAdapter()).getItem(1).getView();
  }

  @Test
  public void listsTheLeadsAndOpensTheChosenOne() throws Exception {
    DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    long id = io.submit(() -> helper.getDatabase().leadDao().insert(new Lead("展会名单"))).get(10, TimeUnit.SECONDS);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    RecyclerView list = leadsPage(main).findViewById(R.id.recyclerView);
    io.submit(() -> { }).get(10, TimeUnit.SECONDS);
    shadowOf(Looper.getMainLooper()).idle();
    View row = list.findViewHolderForAdapterPosition(0).itemView;
    assertEquals("展会名单", ((android.widget.TextView) row.findViewById(R.id.tv_name)).getText().toString());

    row.performClick();
    Intent detail = shadowOf(main).getNextStartedActivity();
    assertEquals(LeadDetailActivity.class.getName(), detail.getComponent().getClassName());
    assertEquals(id, detail.getLongExtra("leadId", -1));
  }

  @Test
  public void pickedDocumentGoesToNumberScreening() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    Toolbar toolbar = leadsPage(main).findViewById(R.id.toolbar);
    assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_import_file, 0));

    ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
    Uri document = Uri.parse("content://documents/leads.xlsx");
    shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
    Intent screening = shadowOf(main).getNextStartedActivity();
    assertEquals(ScreeningNumberActivity.class.getName(), screening.getComponent().getClassName());
    assertEquals(document, screening.getData());
  }
}
