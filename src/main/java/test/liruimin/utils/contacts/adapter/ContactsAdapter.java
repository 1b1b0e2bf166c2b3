/*
 * Binds each ContactInfo to a list row through BaseQuickAdapter, showing the name with the search
 * keyword coloured, the first phone number, the company and a relative update time. Each row also
 * shows either a more icon or a selection checkbox. Selection lives in one SparseBooleanArray
 * keyed by adapter position. convert reads it to set the row background and checkbox, while
 * toggleSelection, select, selectAll, clearSelections and removeData write it. getSelectedItems
 * turns the stored positions back into contacts through the list handed to the constructor.
 */
package test.liruimin.utils.contacts.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import test.liruimin.utils.R;
import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.utils.StringUtils;
import test.liruimin.utils.utils.TimeUtils;

public class ContactsAdapter extends BaseQuickAdapter<ContactInfo, BaseViewHolder> {
    /**
     * Reference to the constructor's list; getSelectedItems, select, selectAll and removeData
     * index into it by the positions held in selected_items.
     */
    private List<ContactInfo> list;
    /*当前高亮选中的元素索引*/
    private int current_selected_idx = -1;

    /**
     * Selected adapter positions; only true is ever stored and deselecting deletes the key, so
     * size() is the selection count and keyAt walks positions in ascending order.
     */
    private SparseBooleanArray selected_items;

    /**
     * Text set by updateData and read on every bind to colour part of the name; null or empty
     * means no colouring.
     */
    private String keyword;

    private boolean showKey = true;// 是否显示字母
    /**
     * When true, rows show the checkbox in place of the more icon; it is read only in convert, so
     * a change appears once rows are rebound.
     */
    private boolean showCheckBox = false;

    public ContactsAdapter(@Nullable List<ContactInfo> data) {
        super(R.layout.item_contacts, data);
        this.list = data;
        // 用于存储选中元素
        selected_items = new SparseBooleanArray();
        // Registers the more icon so its clicks reach the adapter's child click listener.
        addChildClickViewIds(R.id.iv_more);
    }

    /**
     * Runs for each bound row. Every view's visibility is set in both branches because holders are
     * recycled and would otherwise keep the previous contact's state. getAdapterPosition is the
     * key into selected_items.
     */
    @Override
    protected void convert(BaseViewHolder holder, ContactInfo item) {
        LinearLayout ll_parent = holder.getView(R.id.ll_parent);
        // 当前已选中的View改变背景色
        ll_parent.setActivated(selected_items.get(holder.getAdapterPosition(), false));

        ImageView iv_more = holder.getView(R.id.iv_more);
        TextView tvName = holder.getView(R.id.tv_name);
        tvName.setText(highlightText(item.getName(), keyword));

        TextView tvPhone = holder.getView(R.id.tv_phone);
        List<String> phones = item.getPhoneNumbers();
        // Only the first number is shown; an empty list hides the field.
        if (!phones.isEmpty()) {
            tvPhone.setText(phones.get(0));
            tvPhone.setVisibility(View.VISIBLE);
        } else {
            tvPhone.setVisibility(View.GONE);
        }

        TextView tvCompany = holder.getView(R.id.tv_company);
        if (StringUtils.isEmpty(item.getCompany())) {
            tvCompany.setVisibility(View.GONE);
        } else {
            tvCompany.setText(item.getCompany());
            tvCompany.setVisibility(View.VISIBLE);
        }

        CheckBox checkBox = holder.getView(R.id.cb_select);
        // 多选
        if (showCheckBox) {
            // In selection mode the more icon is hidden and the checkbox mirrors selected_items
            // for this position.
            iv_more.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            toggleCheckedIcon(checkBox, holder.getAdapterPosition());
        } else {
            iv_more.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
        }

        TextView tvTime = holder.getView(R.id.tv_update_time);
        // An update time of 0 hides the label; any other value is shown as a span relative to now.
        if (item.getUpdateTime() == 0) {
            tvTime.setVisibility(View.GONE);
        } else {
            tvTime.setText(TimeUtils.getFriendlyTimeSpanByNow(item.getUpdateTime()));
            tvTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Matches case-insensitively and colours only the first occurrence, since the loop body always
     * ends in break. Example: text "Anna" with keyword "an" gives index 0 and end 2, so "An" turns
     * red.
     */
    private SpannableStringBuilder highlightText(String text, String keyword) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        if (!TextUtils.isEmpty(keyword)) {
            String lowerText = text.toLowerCase();
            String lowerKeyword = keyword.toLowerCase();
            int index = lowerText.indexOf(lowerKeyword);

            while (index >= 0) {
                int end = index + keyword.length();

                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), android.R.color.holo_red_light));
                spannable.setSpan(colorSpan, index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
        }
        return spannable;
    }

    /**
     * -1 means no row is waiting to be redrawn after a toggle.
     */
    private void resetCurrentIndex() {
        current_selected_idx = -1;
    }


    /**
     * 更新或重置指定索引上的勾选状态
     */
    private void toggleCheckedIcon(CheckBox ivChecked, int position) {
        // 如果当前被选中的item是自身，则设置前景为对号
        if (selected_items.get(position, false)) {
            // Both branches make the checkbox visible and differ only in its checked state; if
            // this is the row last toggled, the marker is cleared now that it has been redrawn.
            ivChecked.setVisibility(View.VISIBLE);
            ivChecked.setChecked(true);
            if (current_selected_idx == position) resetCurrentIndex();
        } else {// 用户切换到别的 item后，重置前一个选中的item前景
            ivChecked.setVisibility(View.VISIBLE);
            ivChecked.setChecked(false);
            if (current_selected_idx == position) resetCurrentIndex();
        }
    }

    /**
     * 清空前面选择的项目
     */
    public void clearSelections() {
        // Redraws every row so that all checkboxes and activated backgrounds drop back to
        // unselected.
        selected_items.clear();
        notifyDataSetChanged();
    }

    /**
     * 获取选中的item数目
     */
    public int getSelectedItemCount() {
        return selected_items.size();
    }

    public List<ContactInfo> getSelectedItems() {
        // Positions come out in ascending order, so the contacts keep list order; each stored
        // position must still be a valid index into list.
        List<ContactInfo> items = new ArrayList<>(selected_items.size());
        for (int i = 0; i < selected_items.size(); i++) {
            items.add(list.get(selected_items.keyAt(i)));
        }
        return items;
    }

    public boolean isShowCheckBox() {
        return showCheckBox;
    }

    /**
     * The selections once the row at position is gone: rows after it move up by one.
     */
    static SparseBooleanArray withoutPosition(SparseBooleanArray selected, int position) {
        // Example: selections {1, 3, 5} with position 3 removed give {1, 4}. 1 stays, 3 is dropped
        // and 5 moves down to 4.
        SparseBooleanArray shifted = new SparseBooleanArray();
        for (int i = 0; i < selected.size(); i++) {
            int key = selected.keyAt(i);
            if (key < position) {
                shifted.put(key, true);
            } else if (key > position) {
                shifted.put(key - 1, true);
            }
        }
        return shifted;
    }

    public void removeData(int position) {
        // Keys after the removed row shift down so that each stays on the same contact; the toggle
        // marker is cleared because its position may no longer exist.
        list.remove(position);
        selected_items = withoutPosition(selected_items, position);
        resetCurrentIndex();
    }

    /**
     * 选择一定数目的子项勾选
     */
    public void select(int count) {
        // Below the list size, positions 0 to count-1 become the only selections, and count 0
        // clears them all. Otherwise selectAll marks every row and redraws.
        if (count < list.size()) {
            selected_items.clear();
            for (int i = 0; i < count; i++) {
                selected_items.put(i, true);
            }
        } else {
            selectAll(true);
        }
    }

    /**
     * 全选
     */
    public void selectAll(boolean select) {
        if (select) {
            // Marks every position from 0 to size-1, while false clears them all; both paths
            // redraw the whole list.
            for (int i = 0; i < list.size(); i++) {
                selected_items.put(i, select);
            }
        } else {
            selected_items.clear();
        }
        notifyDataSetChanged();
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    public void setShowKey(boolean showKey) {
        this.showKey = showKey;
    }

    /**
     * 切换选择状态（选中/非选中）
     */
    public void toggleSelection(int pos) {
        // Records pos as last toggled, then flips its entry and redraws only that row. Example: if
        // row 2 is unselected it gains key 2, and the selected count rises by one.
        current_selected_idx = pos;
        if (selected_items.get(pos, false)) {
            selected_items.delete(pos);
        } else {
            selected_items.put(pos, true);
        }
        // 发送更新
        notifyItemChanged(pos);
    }

    public void updateData(String keyword) {
        // Only stores the keyword; rows pick it up on their next bind, so the caller has to
        // trigger a redraw for the colouring to change.
        this.keyword = keyword;
    }
}
