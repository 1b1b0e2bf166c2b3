/*
 * Binds send-progress rows. Each row shows a name or number, an end time, and a send-status
 * string. The name is coloured red when the status text reports a failure or error.
 */
package com.calnozo.call.adapter;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnozo.call.R;

import java.util.List;

import test.liruimin.utils.sql.ImportMobile;
import test.liruimin.utils.utils.StringUtils;

public class SendScheduleAdapter extends BaseQuickAdapter<ImportMobile, BaseViewHolder> {
    private Context context;

    public SendScheduleAdapter(Context context, int layoutResId, @Nullable List<ImportMobile> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, ImportMobile item) {
        // The number is shown when the row has no name.
        holder.setText(R.id.tv_phone_number, StringUtils.isEmpty(item.getName()) ? item.getMobileNumber() : item.getName());
        holder.setText(R.id.tv_time, item.getEndTime());
        TextView tv_phone_number = holder.getView(R.id.tv_phone_number);
        // The status is read with contains without a null check, so every row needs a non-null
        // send status.
        String status = item.getSendStatus();
        // Any status containing 失败 or 错误 turns the name red. Both branches set the colour, so
        // recycled rows never keep the red.
        if (status.contains("失败") || status.contains("错误")) {
            tv_phone_number.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            tv_phone_number.setTextColor(context.getResources().getColor(R.color.text_black));
        }
        holder.setText(R.id.tv_status, status);

    }
}
