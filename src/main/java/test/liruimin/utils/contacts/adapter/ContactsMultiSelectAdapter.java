/*
 * Binds ContactInfo rows for multiple selection. Each row shows the name with the keyword
 * coloured, the first phone number, the company, the update time, an always-visible checkbox and
 * an optional first-letter group header. Selected adapter positions are kept in a
 * SparseBooleanArray. convert reads it for backgrounds and checkboxes, and the toggle, select and
 * clear methods write it. convert also reads the previous contact in the constructor's list to
 * decide whether a letter header is repeated. Position shifting on removal reuses
 * ContactsAdapter.withoutPosition.
 */
package test.liruimin.utils.contacts.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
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

public class ContactsMultiSelectAdapter extends BaseQuickAdapter<ContactInfo, BaseViewHolder> {
    /**
     * Constructor's list; used to look up the previous row's letter and to map selected positions
     * back to contacts.
     */
    private List<ContactInfo> list;
    /*当前高亮选中的元素索引*/
    private int current_selected_idx = -1;

    /**
     * Selected positions; only true values are stored and deselecting deletes the key, so size()
     * equals the selection count.
     */
    private SparseBooleanArray selected_items;

    /**
     * Set by updateData and applied on each bind; null or empty leaves names uncoloured.
     */
    private String keyword;

    /**
     * False hides every letter header; it is read only in convert, so the change appears on the
     * next rebind.
     */
    private boolean showKey = true;// 是否显示字母

    public ContactsMultiSelectAdapter(@Nullable List<ContactInfo> data) {
        super(R.layout.item_contacts_multi_select, data);
        this.list = data;
        // 用于存储选中元素
        selected_items = new SparseBooleanArray();
    }

    /**
     * Called per bound row. Every view's visibility is set on both paths because recycled holders
     * keep whatever the previous contact left.
     */
    @Override
    protected void convert(BaseViewHolder holder, ContactInfo item) {
        LinearLayout ll_parent = holder.getView(R.id.ll_parent);
        // 当前已选中的View改变背景色
        ll_parent.setActivated(selected_items.get(holder.getAdapterPosition(), false));

        TextView tvName = holder.getView(R.id.tv_name);
        tvName.setText(highlightText(item.getName(), keyword));

        TextView tvPhone = holder.getView(R.id.tv_phone);
        List<String> phones = item.getPhoneNumbers();
        if (phones.size() > 0) {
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

        CheckBox ivChecked = holder.getView(R.id.cb_select);
        // The checkbox is shown on every row here; its checked state follows selected_items.
        toggleCheckedIcon(ivChecked, holder.getAdapterPosition());

        TextView tvLetter = holder.getView(R.id.t1);
        tvLetter.setText(item.getFirstLetter());

        // 同一字母分组只在第一项显示字母
        int position = holder.getAdapterPosition();
        // A header shows only on the first row of a run with the same letter: row 0 always shows
        // it, and a later row hides it when the row before has an equal letter. Example: letters
        // A, A, B show headers on rows 0 and 2.
        if (showKey) {
            if (position != 0) {
                if (item.getFirstLetter().equals(list.get(position - 1).getFirstLetter())) {
                    tvLetter.setVisibility(View.GONE);
                } else {
                    tvLetter.setVisibility(View.VISIBLE);
                }
            } else {
                tvLetter.setVisibility(View.VISIBLE);
            }
        } else {
            tvLetter.setVisibility(View.GONE);
        }

        TextView tvTime = holder.getView(R.id.tv_update_time);
        // A time of 0 hides the label; any other value is shown relative to now.
        if (item.getUpdateTime() == 0) {
            tvTime.setVisibility(View.GONE);
        } else {
            tvTime.setText(TimeUtils.getFriendlyTimeSpanByNow(item.getUpdateTime()));
            tvTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colours only the first case-insensitive match, because the loop always breaks after one
     * pass. Example: "Bob" with "ob" colours characters 1 to 3.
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

    private void resetCurrentIndex() {
        current_selected_idx = -1;
    }


    /**
     * 更新或重置指定索引上的勾选状态
     */
    private void toggleCheckedIcon(CheckBox ivChecked, int position) {
        // 如果当前被选中的item是自身，则设置前景为对号
        if (selected_items.get(position, false)) {
            // Visible in both branches; only the checked state differs. A pending toggle marker
            // for this row is cleared once the row is redrawn.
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
        // Full redraw so that every checkbox and background returns to unselected.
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
        // Ascending keys keep the result in list order.
        List<ContactInfo> items = new ArrayList<>(selected_items.size());
        for (int i = 0; i < selected_items.size(); i++) {
            items.add(list.get(selected_items.keyAt(i)));
        }
        return items;
    }

    public void removeData(int position) {
        // Removes the contact and shifts later selections down by one so each stays on its
        // contact; the toggle marker is reset.
        list.remove(position);
        selected_items = ContactsAdapter.withoutPosition(selected_items, position);
        resetCurrentIndex();
    }

    /**
     * 选择一定数目的子项勾选
     */
    public void select(int count) {
        // Below the list size, the first count rows are selected. Otherwise every row is selected.
        // Either way the list is redrawn.
        if (count < list.size()) {
            // Example: count 2 with five rows leaves exactly {0, 1} selected.
            selected_items.clear();
            for (int i = 0; i < count; i++) {
                selected_items.put(i, true);
            }
            notifyDataSetChanged();
        } else {
            selectAll(true);
        }
    }

    /**
     * 全选
     */
    public void selectAll(boolean select) {
        if (select) {
            // Puts every position from 0 to size-1; false clears them all.
            for (int i = 0; i < list.size(); i++) {
                selected_items.put(i, select);
            }
        } else {
            selected_items.clear();
        }
        notifyDataSetChanged();
    }

    public void setShowKey(boolean showKey) {
        this.showKey = showKey;
    }

    /**
     * 切换选择状态（选中/非选中）
     */
    public void toggleSelection(int pos) {
        // Stores pos as last toggled, flips its entry and redraws only that row.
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
        // The new keyword only shows on rows bound after this call.
        this.keyword = keyword;
    }
}
