/*
 * Binds each saved template string into the row's tv_content text and registers tv_delete as a
 * child view, so a delete tap reaches the host's item-child click listener with the row position.
 */
package com.calnozo.call.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.calnozo.call.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Rows of saved SMS templates, each with a delete button.
 */
public class ThanksListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ThanksListAdapter(Context context, int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        holder.setText(R.id.tv_content, item);
        // Without this registration, taps on the delete view never reach the adapter's
        // OnItemChildClickListener.
        holder.addOnClickListener(R.id.tv_delete);
    }
}
