/*
 * Shows CallTag items as selectable chips, one TextView each, styled by the tag's own selected
 * flag.
 */
package com.calnozo.call.zone.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calnozo.call.R;
import com.calnozo.call.zone.room.entity.CallTag;

import java.util.List;

public class CallTagAdapter extends BaseQuickAdapter<CallTag, BaseViewHolder> {
    public CallTagAdapter(int layoutResId, List<CallTag> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CallTag item) {
        bindTag(helper, item);
    }

    /**
     * Selection lives on the CallTag, not in the adapter, so the chip restyles only after the
     * caller flips the item and notifies the adapter. setSelected is also applied so state-based
     * drawables can react.
     */
    protected void bindTag(BaseViewHolder holder, CallTag item) {
        TextView tvTag = holder.getView(R.id.tv_tag);
        tvTag.setText(item.getName());
        tvTag.setSelected(item.isSelected());
        if (item.isSelected()) {
            tvTag.setBackgroundResource(R.drawable.shape_blue_button);
            tvTag.setTextColor(getContext().getColor(R.color.white));
        } else {
            tvTag.setBackgroundResource(R.drawable.shape_gray_button);
            tvTag.setTextColor(getContext().getColor(R.color.colorPrimary));
        }
    }
}
