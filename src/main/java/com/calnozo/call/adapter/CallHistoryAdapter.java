/*
 * Binds ImportMobile rows to a call-history item: the number as the title, the start time, and an
 * optional remark.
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

public class CallHistoryAdapter extends BaseQuickAdapter<ImportMobile, BaseViewHolder> {
    private Context context;

    public CallHistoryAdapter(Context context, int layoutResId, @Nullable List<ImportMobile> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, ImportMobile item) {
        // A row with no start time shows 未拨打 instead of a time.
        holder.setText(R.id.tv_time, StringUtils.isEmpty(item.getStartTime()) ? "未拨打" : item.getStartTime());
        // The 备注： prefix appears only when a remark exists, so a blank remark leaves the field
        // empty.
        holder.setText(R.id.tv_remark, StringUtils.isEmpty(item.getRemark()) ? "" : "备注：" + item.getRemark());
        TextView tv_title = holder.getView(R.id.tv_title);
        tv_title.setText(item.getMobileNumber());
    }
}
