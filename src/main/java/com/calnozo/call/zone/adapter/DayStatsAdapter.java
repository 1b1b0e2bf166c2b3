/*
 * Renders one card per DailyStats day. Each card shows counts by call type, an answered rate,
 * total and average talk time, and four duration buckets. bindDayStats fills the texts and wires
 * each count cell to open CallLogDetailActivity for that date with a filter key, but only when its
 * count is above zero. One adapter-wide flag shows or hides the bucket section on every card, and
 * changing it forces a full rebind. Durations are seconds, shown as m:ss or h:mm:ss.
 */
package com.calnozo.call.zone.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calnozo.call.R;
import com.calnozo.call.zone.cursor.CallLogDetailActivity;
import com.calnozo.call.zone.room.entity.DailyStats;

import java.util.List;
import java.util.Locale;

public class DayStatsAdapter extends BaseQuickAdapter<DailyStats, BaseViewHolder> {

    /**
     * Shared by all rows; the default true shows the bucket section.
     */
    private boolean showDurationDistribution = true;

    public void setShowDurationDistribution(boolean show) {
        showDurationDistribution = show;
        notifyDataSetChanged();
    }

    public DayStatsAdapter(int layoutResId, List<DailyStats> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DailyStats item) {
        bindDayStats(helper, item);
    }

    protected void bindDayStats(BaseViewHolder holder, DailyStats stats) {
        holder.setText(R.id.tv_day_title, stats.getDate());
        holder.setText(R.id.tv_day_outgoing, String.valueOf(stats.getOutgoingCalls()));
        holder.setText(R.id.tv_day_incoming, String.valueOf(stats.getIncomingCalls()));
        holder.setText(R.id.tv_day_missed, String.valueOf(stats.getMissedCalls()));
        holder.setText(R.id.tv_day_rejected, String.valueOf(stats.getRejectedCalls()));
        holder.setText(R.id.tv_day_connected, String.valueOf(stats.getAnsweredCalls()));
        // Rate is answered over total, rounded to a whole percent, so 7 of 9 gives 77.8 and then
        // 78%. A day with no calls shows -% instead.
        holder.setText(R.id.tv_day_rate, stats.getTotalCalls() > 0
                ? percentOf(stats.getAnsweredCalls(), stats.getTotalCalls()) + "%"
                : "-%");

        if (stats.getTotalDuration() > 0L) {
            holder.setText(R.id.tv_day_duration, formatDuration(stats.getTotalDuration()));
        } else {
            holder.setText(R.id.tv_day_duration, "-");
        }
        // Average is total seconds over answered calls using integer division, so 125 s over 2
        // calls gives 62 and then 1:02. Both values must be positive or a dash is shown.
        if (stats.getAnsweredCalls() > 0 && stats.getTotalDuration() > 0L) {
            holder.setText(R.id.tv_day_avg,
                    formatDuration(stats.getTotalDuration() / stats.getAnsweredCalls()));
        } else {
            holder.setText(R.id.tv_day_avg, "-");
        }

        holder.setText(R.id.tv_day_0_30, String.valueOf(stats.getBucket0To30()));
        holder.setText(R.id.tv_day_30_60, String.valueOf(stats.getBucket30To60()));
        holder.setText(R.id.tv_day_60_120, String.valueOf(stats.getBucket60To120()));
        holder.setText(R.id.tv_day_over_120, String.valueOf(stats.getBucketOver120()));

        holder.getView(R.id.layout_duration_distribution)
                .setVisibility(showDurationDistribution ? View.VISIBLE : View.GONE);

        // Each cell passes its filter key string and count to the detail screen; renaming a key
        // changes what is sent.
        bindCellClick(holder, R.id.cell_outgoing, stats, "outgoing", stats.getOutgoingCalls());
        bindCellClick(holder, R.id.cell_incoming, stats, "incoming", stats.getIncomingCalls());
        bindCellClick(holder, R.id.cell_missed, stats, "missed", stats.getMissedCalls());
        bindCellClick(holder, R.id.cell_rejected, stats, "rejected", stats.getRejectedCalls());
        bindCellClick(holder, R.id.cell_connected, stats, "connected", stats.getAnsweredCalls());
        bindCellClick(holder, R.id.cell_0_30, stats, "bucket_0_30", stats.getBucket0To30());
        bindCellClick(holder, R.id.cell_30_60, stats, "bucket_30_60", stats.getBucket30To60());
        bindCellClick(holder, R.id.cell_60_120, stats, "bucket_60_120", stats.getBucket60To120());
        bindCellClick(holder, R.id.cell_over_120, stats, "bucket_over_120", stats.getBucketOver120());

    }

    /**
     * Setting a listener makes the cell clickable. A zero count removes the listener and
     * clickability, otherwise a recycled cell would keep opening the previous day's detail.
     */
    private void bindCellClick(BaseViewHolder holder, int viewId, DailyStats stats,
                               String filterType, int count) {
        View cell = holder.getView(viewId);
        if (count > 0) {
            cell.setOnClickListener(v -> openDetail(stats, filterType, count, v));
        } else {
            cell.setOnClickListener(null);
            cell.setClickable(false);
        }
    }

    private static void openDetail(DailyStats stats, String filterType, int count, View view) {
        CallLogDetailActivity.start(view.getContext(), stats.getDate(), filterType, count);
    }

    /**
     * The zero-total guard comes before float division; Math.round takes halves up, so 1 of 8
     * gives 12.5 and then 13.
     */
    private static int percentOf(int part, int total) {
        if (total == 0) {
            return 0;
        }
        return Math.round(part * 100f / total);
    }

    /**
     * Negative input is clamped to 0:00, and 3600 gives 1:00:00.
     */
    private static String formatDuration(long totalSeconds) {
        if (totalSeconds < 0) {
            totalSeconds = 0;
        }

        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%d:%02d", minutes, seconds);
    }


}
