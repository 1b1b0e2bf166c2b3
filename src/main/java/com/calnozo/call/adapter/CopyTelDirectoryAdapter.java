package com.calnozo.call.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnozo.call.R;

import java.util.List;

import test.liruimin.utils.sql.ImportMobile;

/**
 * Keeps its own reference to the data list so each row can compare its key with the row before it.
 */
public class CopyTelDirectoryAdapter extends BaseQuickAdapter<ImportMobile, BaseViewHolder> {
    private boolean isShowCheckBox = false;
    private List<ImportMobile> list;
    public CopyTelDirectoryAdapter(int layoutResId, @Nullable List<ImportMobile> data) {
        super(layoutResId, data);
        list=data;
    }

    public boolean isShowCheckBox() {
        return isShowCheckBox;
    }

    /**
     * The change only shows on rows bound afterwards, so callers must notify the adapter.
     */
    public void setShowCheckBox(boolean showCheckBox) {
        isShowCheckBox = showCheckBox;
    }

    @Override
    protected void convert(BaseViewHolder holder, ImportMobile item) {
        holder.setText(R.id.tv_name, item.getName());

        holder.setText(R.id.tv_phone, item.getMobileNumber());
        CheckBox cb_select = holder.getView(R.id.cb_select);
        // Checked state is set on every bind because views are reused between rows.
        cb_select.setChecked(item.isSelect());
        if (isShowCheckBox) {
            cb_select.setVisibility(View.VISIBLE);
        } else {
            cb_select.setVisibility(View.GONE);
        }

        TextView toptag = holder.getView(R.id.t1);
        toptag.setText(item.getKey());

        // A letter header is shown only on the first row of each key group, so keys A, A, B get
        // headers at rows 0 and 2. This relies on the list being sorted by key. Imported rows have
        // no key (null) and share the first row's header.
        int adapterPosition = holder.getAdapterPosition();
        if ((adapterPosition == 0) || (!TextUtils.equals(item.getKey(), list.get(adapterPosition - 1).getKey()))) {
            toptag.setVisibility(View.VISIBLE);
        } else {
            toptag.setVisibility(View.GONE);
        }

    }
}
