/*
 * Binds messages to rows, showing a title, content, and creation time. The time is formatted by
 * StringUtils.getDate2.
 */
package com.calnozo.call.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnozo.call.R;
import com.calnozo.call.bean.MessageBean;

import java.util.List;

import test.liruimin.utils.utils.StringUtils;

public class MessageAdapter extends BaseQuickAdapter<MessageBean, BaseViewHolder> {
    private Context context;

    public MessageAdapter(Context context, int layoutResId, @Nullable List<MessageBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, MessageBean item) {
        holder.setText(R.id.tv_title, item.getTitle());
        holder.setText(R.id.tv_content, item.getContent());
        holder.setText(R.id.tv_time, StringUtils.getDate2(item.getCreateTime()));

    }
}
