/*
 * Shows Prefix entries as checkbox rows whose checked state is written back to the item and to the
 * database. bindPrefix sets the box from the item, then attaches a listener that updates the item
 * in memory and queues a DAO update through DatabaseHelper.execute. Taps on the delete icon go to
 * the base adapter's child-click callback.
 */
package com.calnozo.call.zone.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calnozo.call.R;
import com.calnozo.call.zone.room.DatabaseHelper;
import com.calnozo.call.zone.room.entity.Prefix;

import java.util.List;

public class PrefixAdapter extends BaseQuickAdapter<Prefix, BaseViewHolder> {

    private DatabaseHelper databaseHelper;
    private Context context;

    public PrefixAdapter(Context context, int layoutResId, List<Prefix> data) {
        super(layoutResId, data);
        this.context = context;
        databaseHelper = DatabaseHelper.getInstance(context);
        addChildClickViewIds(R.id.iv_delete);
    }

    @Override
    protected void convert(BaseViewHolder helper, Prefix item) {
        bindPrefix(helper, item);
    }

    protected void bindPrefix(BaseViewHolder holder, final Prefix item) {
        CheckBox cb = holder.getView(R.id.cb);
        // The old listener is removed before setChecked, or setting a recycled box's state would
        // fire the previous item's listener and write that state to the database.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(item.isCheck());

        TextView tvTitle = holder.getView(R.id.tv_title);
        tvTitle.setText(item.getTitle());

        cb.setOnCheckedChangeListener((buttonView, isChecked) -> onPrefixChecked(item, buttonView, isChecked));
    }

    /**
     * The in-memory flag changes at once so a rebind shows the new state; the database write is
     * handed to execute and keyed by the item's id.
     */
    private void onPrefixChecked(Prefix item, CompoundButton buttonView, boolean isChecked) {
        item.setCheck(isChecked);
        databaseHelper.execute(() -> persistCheckStatus(item, isChecked));
    }

    private void persistCheckStatus(Prefix item, boolean isChecked) {
        databaseHelper.getDatabase().prefixDao().updateCheckStatus(item.getId(), isChecked);
    }


}
