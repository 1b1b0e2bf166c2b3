/*
 * Binds Contact entities to item_contact rows and keeps a multi-select state keyed by adapter
 * position. bindContact picks a title from name, then company, then phone, and hides empty detail
 * lines. In checkbox mode it swaps the more icon for a checkbox ticked from selected_items.
 * toggleSelection, selectAll and clearSelections change that state and request rebinds, and
 * getSelectedItems maps the stored positions back to rows of getData.
 */
package com.calnozo.call.zone.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calnozo.call.R;
import com.calnozo.call.zone.room.entity.Contact;

import java.util.ArrayList;
import java.util.List;

import test.liruimin.utils.utils.StringUtils;
import test.liruimin.utils.utils.TimeCountUtil;

public class ContactAdapter extends BaseQuickAdapter<Contact, BaseViewHolder> {

    /**
     * Position last passed to toggleSelection, or -1 for none; toggleCheckedIcon resets it when
     * that row is rebound.
     */
    private int current_selected_idx = -1;
    /**
     * Ticked positions. A key exists only while its row is ticked, so size() is the selection
     * count.
     */
    private SparseBooleanArray selected_items;
    private boolean isShowCheckBox = false;

    public ContactAdapter() {
        super(R.layout.item_contact);
        selected_items = new SparseBooleanArray();
        // Lets a child-click listener registered on the base adapter receive taps on the more icon
        // apart from row clicks.
        addChildClickViewIds(R.id.iv_more);
    }

    @Override
    protected void convert(BaseViewHolder helper, Contact item) {
        bindContact(helper, item);
    }

    protected void bindContact(BaseViewHolder holder, Contact item) {
        TextView tvIndex = holder.getView(R.id.tv);
        ImageView ivMore = holder.getView(R.id.iv_more);
        TextView tvReportPhone = holder.findView(R.id.tv_name);
        TextView tvPhone = holder.findView(R.id.tv_phone);
        TextView tvCompany = holder.findView(R.id.tv_company);
        TextView tvAddress = holder.findView(R.id.tv_address);
        TextView tvRemark = holder.findView(R.id.tv_remark);
        TextView tvTime = holder.findView(R.id.tv_call_time);
        TextView tvCallTime = holder.findView(R.id.tv_duration_time);

        // A recycled row may still have the phone hidden from a previous item
        tvPhone.setVisibility(View.VISIBLE);
        // Title fallback is name, else company, else phone. When the phone becomes the title its
        // own line is hidden so a phone-only row shows the number once.
        if(!StringUtils.isEmpty(item.getName())){
            tvReportPhone.setText(item.getName());
        }else if(!StringUtils.isEmpty(item.getCompany())){
            tvReportPhone.setText(item.getCompany());
            tvCompany.setVisibility(View.GONE);
        }else{
            tvReportPhone.setText(item.getPhone());
            tvPhone.setVisibility(View.GONE);
        }
        // An empty phone is written as "" so the recycled row's previous number is overwritten.
        holder.setText(R.id.tv_phone, StringUtils.isEmpty(item.getPhone())?"":item.getPhone());

        // Each optional line is filled and shown when present, hidden otherwise; both branches are
        // needed because rows are recycled.
        if(!StringUtils.isEmpty(item.getCompany())){
            tvCompany.setText(item.getCompany());
            tvCompany.setVisibility(View.VISIBLE);
        }else{
            tvCompany.setVisibility(View.GONE);
        }
        if(!StringUtils.isEmpty(item.getAddress())){
            tvAddress.setText(item.getAddress());
            tvAddress.setVisibility(View.VISIBLE);
        }else{
            tvAddress.setVisibility(View.GONE);
        }

        if(!StringUtils.isEmpty(item.getRemark())) {
            tvRemark.setText(item.getRemark());
            tvRemark.setVisibility(View.VISIBLE);
        }else{
            tvRemark.setVisibility(View.GONE);
        }
        // A zero value hides the line. Duration is whole seconds with a 秒 suffix, so 75 shows as
        // 75秒.
        if(item.getCallTime()!=0){
            tvTime.setText(TimeCountUtil.getTimeShowString(item.getCallTime()));
            tvTime.setVisibility(View.VISIBLE);
        }else{
            tvTime.setVisibility(View.GONE);
        }

        if(item.getDurationTime()!=0){
            tvCallTime.setText(item.getDurationTime() + "秒");
            tvCallTime.setVisibility(View.VISIBLE);
        }else{
            tvCallTime.setVisibility(View.GONE);
        }
        CheckBox cbSelect = holder.getView(R.id.cb_select);
        // In checkbox mode the more icon is hidden and the tick is read from selected_items by the
        // holder's current position.
        if (isShowCheckBox) {
            cbSelect.setVisibility(View.VISIBLE);
            ivMore.setVisibility(View.GONE);
            toggleCheckedIcon(cbSelect, holder.getAdapterPosition());
        } else {
            cbSelect.setVisibility(View.GONE);
            ivMore.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Only stores the flag; rows already on screen keep their look until the caller notifies a
     * data change.
     */
    public void setShowCheckBox(boolean isShowCheckBox) {
        this.isShowCheckBox = isShowCheckBox;
    }

    public boolean isShowCheckBox() {
        return isShowCheckBox;
    }

    public void clearSelections() {
        selected_items.clear();
        notifyDataSetChanged();
    }

    /**
     * true puts a key for each index of getData, so 3 rows give keys 0, 1 and 2; false clears them
     * all. Either way every row is rebound.
     */
    public void selectAll(boolean isAll) {
        List<Contact> data = getData();
        if (isAll) {
            for (int i = 0; i < data.size(); i++) {
                selected_items.put(i, isAll);
            }
        } else {
            selected_items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Both branches reset current_selected_idx when the row being bound is the one last toggled,
     * so that marker lasts only until the rebind caused by notifyItemChanged.
     */
    private void toggleCheckedIcon(CheckBox checkBox, int position) {
        if (selected_items.get(position, false)) {
            checkBox.setChecked(true);
            if (current_selected_idx == position) resetCurrentIndex();
        } else {
            checkBox.setChecked(false);
            if (current_selected_idx == position) resetCurrentIndex();
        }
    }

    /**
     * A ticked position is deleted rather than set to false, which keeps the keys equal to the
     * ticked rows. Only that row is rebound.
     */
    public void toggleSelection(int pos) {
        current_selected_idx = pos;
        if (selected_items.get(pos, false)) {
            selected_items.delete(pos);
        } else {
            selected_items.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    private void resetCurrentIndex() {
        current_selected_idx = -1;
    }

    public int getSelectedItemCount() {
        return selected_items.size();
    }

    /**
     * keyAt walks keys in ascending order, so the result follows row order; ticks at 4 and 1 give
     * rows 1 then 4.
     */
    public List<Contact> getSelectedItems() {
        List<Contact> data = getData();
        List<Contact> items = new ArrayList<>(selected_items.size());
        for (int i = 0; i < selected_items.size(); i++) {
            items.add(data.get(selected_items.keyAt(i)));
        }
        return items;
    }

}
