/*
 * Binds call-log records to rows of item_calllog_record. Each row shows the number, a time of day,
 * a type label with its own text color, and a duration. convert hands each item to bindCallLog,
 * which maps the CallLog.Calls type constants to a label and color and formats the duration
 * through formatDuration. One SimpleDateFormat field is reused for every row.
 */
package com.calnozo.call.zone.adapter;

import android.provider.CallLog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calnozo.call.R;
import com.calnozo.call.zone.bean.CallLogInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CallLogAdapter extends BaseQuickAdapter<CallLogInfo, BaseViewHolder> {

    /**
     * Only hour, minute and second on a 24-hour clock are shown, so calls at 14:05:09 on different
     * days look the same.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    public CallLogAdapter(List<CallLogInfo> data) {
        super(R.layout.item_calllog_record, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CallLogInfo item) {
        bindCallLog(helper, item);
    }


    protected void bindCallLog(BaseViewHolder holder, CallLogInfo callLog) {
        holder.setText(R.id.tv_number, callLog.getNumber());
        // getDate is taken as epoch milliseconds by the Date constructor.
        holder.setText(R.id.tv_time, timeFormat.format(new Date(callLog.getDate())));

        String typeStr;
        int typeColor;
        switch (callLog.getType()) {
            case CallLog.Calls
                    .INCOMING_TYPE:
                typeStr = "来电";
                typeColor = 0xFF1976D2;  // 蓝色
                break;
            case CallLog.Calls
                    .OUTGOING_TYPE:
                typeStr = "拨出";
                typeColor = 0xFF00897B;  // 青色
                break;
            case CallLog.Calls
                    .MISSED_TYPE:
                typeStr = "未接";
                typeColor = 0xFFD32F2F;  // 红色
                break;
            case CallLog.Calls
                    .REJECTED_TYPE:
                typeStr = "拒接";
                typeColor = 0xFFD32F2F;  // 红色
                break;
            // Any type value not matched above, including other CallLog.Calls constants, gets a
            // neutral label and a grey color.
            default:
                typeStr = "未知";
                typeColor = 0xFF757575;
                break;
        }
        holder.setText(R.id.tv_type, typeStr);
        holder.setTextColor(R.id.tv_type, typeColor);

        long duration = callLog.getDuration();
        // A zero or negative duration shows 未接通 whatever the type, so an outgoing call that never
        // connected reads like a missed one.
        String durationStr = duration > 0 ? formatDuration(duration) : "未接通";
        holder.setText(R.id.tv_duration, durationStr);
    }

    /**
     * Gives h:mm:ss from one hour up and m:ss below it, with minutes unpadded in the short form;
     * for example 3725 gives 1:02:05 and 65 gives 1:05.
     */
    private String formatDuration(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.getDefault(), "%d:%02d", minutes, secs);
    }
}
