/*
 * Binds Contact entities to a pick list where every row shows its 1-based index and a visible
 * checkbox. bindContact chooses a title from name, company or phone and fills labelled remark,
 * company and address lines. It ticks the checkbox from selected_items, a set of adapter
 * positions. toggleSelection, selectAll and clearSelections change that set and request rebinds.
 * getSelectedItems maps positions back through list, the reference given to the constructor.
 */
package com.calnozo.call.zone.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calnozo.call.R;
import com.calnozo.call.zone.room.entity.Contact;

import java.util.ArrayList;
import java.util.List;

import test.liruimin.utils.utils.StringUtils;

public class ContactPickAdapter extends BaseQuickAdapter<Contact, BaseViewHolder> {

    /**
     * Position last toggled, or -1; toggleCheckedIcon clears it when that row is rebound.
     */
    private int current_selected_idx = -1;
    private SparseBooleanArray selected_items;
    /**
     * Reference to the constructor's data; selectAll and getSelectedItems index into it rather
     * than into getData.
     */
    private List<Contact> list;

    public ContactPickAdapter(int layoutResId, List<Contact> data) {
        super(layoutResId, data);
        this.list = data;
        this.selected_items = new SparseBooleanArray();
    }

    @Override
    protected void convert(BaseViewHolder helper, Contact item) {
        bindContact(helper, item);
    }

    protected void bindContact(BaseViewHolder holder, Contact contact) {
        TextView tvIndex=holder.getView(R.id.tv);
        tvIndex.setVisibility(View.VISIBLE);
        // Shows position plus one, so position 0 shows 1; it is recomputed on each bind.
        tvIndex.setText(String.valueOf(holder.getAdapterPosition() + 1));
        TextView tvPhone=holder.getView(R.id.tv_mobile_number);
        TextView tvCompany=holder.getView(R.id.tv_company);
        // Both lines are made visible first so a recycled row drops its old hidden state; the
        // branches below hide one again where needed.
        tvCompany.setVisibility(View.VISIBLE);
        tvPhone.setVisibility(View.VISIBLE);

        // Title fallback is name, else company, else phone; when the phone is the title its number
        // line is hidden.
        if(!StringUtils.isEmpty(contact.getName())){
            holder.setText(R.id.tv_title, contact.getName());
        }else if(!StringUtils.isEmpty(contact.getCompany())){
            holder.setText(R.id.tv_title, contact.getCompany());
            tvCompany.setVisibility(View.GONE);
        }else{
            holder.setText(R.id.tv_title, contact.getPhone());
            tvPhone.setVisibility(View.GONE);
        }
        // The number line is filled even when it is hidden because the phone is the title.
        holder.setText(R.id.tv_mobile_number, contact.getPhone());

        TextView tvRemark = holder.getView(R.id.tv_remark);
        TextView tvAddress = holder.getView(R.id.tv_address);
       TextView tvtime = holder.getView(R.id.tv_time);
        // Optional lines get a label prefix, so a remark abc becomes 备注：abc, and are hidden when
        // empty.
        if(StringUtils.isEmpty(contact.getRemark())) {
            tvRemark.setVisibility(View.GONE);
        }else{
            tvRemark.setVisibility(View.VISIBLE);
            tvRemark.setText("备注："+ contact.getRemark());
        }
        if(StringUtils.isEmpty(contact.getCompany())){
           tvCompany.setVisibility(View.GONE);
        }else{
            tvCompany.setVisibility(View.VISIBLE);
            tvCompany.setText("公司："+ contact.getCompany());
        }
        if(StringUtils.isEmpty(contact.getAddress())){
            tvAddress.setVisibility(View.GONE);
        }else{
            tvAddress.setVisibility(View.VISIBLE);
            tvAddress.setText("地址："+ contact.getAddress());
        }
        CheckBox cbSelect = holder.getView(R.id.cb_select);
        toggleCheckedIcon(cbSelect, holder.getAdapterPosition());
    }



    /**
     * The checkbox is made visible in both branches; only its checked state depends on
     * selected_items. A position equal to current_selected_idx resets that marker to -1.
     */
    private void toggleCheckedIcon(CheckBox checkBox, int position) {
        if (selected_items.get(position, false)) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(true);
            if (current_selected_idx == position) resetCurrentIndex();
        } else {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(false);
            if (current_selected_idx == position) resetCurrentIndex();
        }
    }

    /**
     * Unticking deletes the key, so the array holds only ticked positions and its size is the
     * count. Only the toggled row is rebound.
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


    public void clearSelections() {
        selected_items.clear();
        notifyDataSetChanged();
    }

    /**
     * true puts a key for each index of list, so 5 contacts give keys 0 to 4; false empties the
     * array. Every row is then rebound.
     */
    public void selectAll(boolean isAll) {
        if (isAll) {
            for (int i = 0; i < list.size(); i++) {
                selected_items.put(i, isAll);
            }
        } else {
            selected_items.clear();
        }
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selected_items.size();
    }

    /**
     * The ticked rows, in list order.
     */
    public List<Contact> getSelectedItems() {
        // keyAt returns keys in ascending order, which is what gives list order here.
        List<Contact> items = new ArrayList<>(selected_items.size());
        for (int i = 0; i < selected_items.size(); i++) {
            items.add(list.get(selected_items.keyAt(i)));
        }
        return items;
    }


}
