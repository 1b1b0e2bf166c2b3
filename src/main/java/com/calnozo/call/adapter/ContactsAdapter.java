/*
 * Shows each contact's name and number. It also registers the tv_yun_call button as a child click
 * target.
 */
package com.calnozo.call.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnozo.call.R;

import java.util.List;

import test.liruimin.utils.sql.ImportMobile;

public class ContactsAdapter extends BaseQuickAdapter<ImportMobile, BaseViewHolder> {
    public ContactsAdapter(int layoutResId, @Nullable List<ImportMobile> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ImportMobile item) {
        holder.setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_phone, item.getMobileNumber());
        // Clicks on this button go to the adapter's child-click listener, not to the row-click
        // listener.
        holder.addOnClickListener(R.id.tv_yun_call);
    }
}
