/*
 * Seeds twelve paid orders for one account on a local server, logs in, and checks the orders list
 * through its SmartRefreshLayout. It covers the first load, a load-more started by a synthetic
 * upward drag, and a full refresh. The server is stopped in finally so that a failed wait does not
 * leave it running.
 */
package com.calnozo.call.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.calnozo.call.R;
import com.calnozo.call.TestServer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** The older orders screen: the user's paid orders, ten a page; pulling up loads the next page, pulling down starts again. */
@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    @Test
    public void ordersPageByPage() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        ApiServer server = TestServer.start();
        try {
            server.register("13800000044", "secret");
            // Twelve orders make a full first page of ten plus two on the second page.
            for (int i = 0; i < 12; i++) {
                server.buyVip("13800000044", 1);
            }
            TestServer.smsLogin(server, "13800000044");
            OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
            List<?> rows = ((BaseQuickAdapter<?, ?>) ((RecyclerView) orders.findViewById(R.id.recyclerView)).getAdapter()).getData();
            TestServer.await(() -> rows.size() == 10);

            SmartRefreshLayout refresh = orders.findViewById(R.id.swipeRefreshLayout);
            // Gives the refresh layout a 480 by 800 frame so the drag below has room to move.
            refresh.measure(0, 0);
            refresh.layout(0, 0, 480, 800);
            long now = SystemClock.uptimeMillis();
            // Down at y 600, then moves to 500 and 100, then up at 100: a 500-pixel upward drag at
            // x 240, all with the same event time.
            for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
                refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 240, step[1], 0));
            }
            // The second page appends the remaining two, so 10 + 2 = 12.
            TestServer.await(() -> rows.size() == 12);

            // A refresh reloads from the first page, replacing the twelve rows with ten.
            refresh.autoRefresh();
            TestServer.await(() -> rows.size() == 10);
            // Drains pending main-looper work before the server is stopped.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            TestServer.stop(server);
        }
    }
}
