/*
 * Binds each CallRecordBean to a row that shows only its mobile phone value in tv_name.
 */
package com.calnozo.call.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnozo.call.R;
import com.calnozo.call.bean.CallRecordBean;

import java.util.List;

public class CallRecordsAdapter extends BaseQuickAdapter<CallRecordBean, BaseViewHolder> {
    private Context context;

    public CallRecordsAdapter(Context context, int layoutResId, @Nullable List<CallRecordBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, CallRecordBean item) {
        holder.setText(R.id.tv_name, item.getMobilePhone());

    }
}
