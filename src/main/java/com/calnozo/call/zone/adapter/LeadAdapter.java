/*
 * Binds Lead entities to item_lead rows and tracks a multi-select keyed by lead id rather than by
 * position. A lead's tick therefore follows it if the data is reordered. In selection mode each
 * row swaps its arrow for a checkbox ticked from selectedLeadIds, and leaving the mode clears
 * every id. Each state change triggers a full rebind.
 */
package com.calnozo.call.zone.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calnozo.call.R;
import com.calnozo.call.zone.room.entity.Lead;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import test.liruimin.utils.utils.TimeCountUtil;

public class LeadAdapter extends BaseQuickAdapter<Lead, BaseViewHolder> {

    /**
     * Ids are the key, so adding one twice has no effect, and iteration keeps the order in which
     * ids were added.
     */
    private final Set<Long> selectedLeadIds = new LinkedHashSet<>();
    private boolean selectionMode;

    public LeadAdapter() {
        super(R.layout.item_lead);
    }

    @Override
    protected void convert(BaseViewHolder helper, Lead item) {
        bindLead(helper, item);
    }

    protected void bindLead(BaseViewHolder holder, Lead lead) {
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvProgress = holder.getView(R.id.tv_progress);
        TextView tvTime = holder.getView(R.id.tv_time);
        CheckBox cbSelect = holder.getView(R.id.cb_select);
        ImageView ivArrow = holder.getView(R.id.iv_arrow);

        tvName.setText(lead.getName());
        tvProgress.setText(lead.getProgress());
        tvTime.setText(TimeCountUtil.getTimeShowString(lead.getCreateTime()));

        cbSelect.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        ivArrow.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
        // The tick is set on every bind, even outside selection mode, so a recycled checkbox shows
        // this lead's state.
        cbSelect.setChecked(selectedLeadIds.contains(lead.getId()));
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Turning the mode off also drops all selected ids, so entering it again starts empty.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            selectedLeadIds.clear();
        }
        notifyDataSetChanged();
    }

    public void toggleLeadSelection(Lead lead) {
        if (selectedLeadIds.contains(lead.getId())) {
            selectedLeadIds.remove(lead.getId());
        } else {
            selectedLeadIds.add(lead.getId());
        }
        notifyDataSetChanged();
    }

    /**
     * Adds without toggling, so selecting an already selected lead leaves it selected.
     */
    public void selectLead(Lead lead) {
        selectedLeadIds.add(lead.getId());
        notifyDataSetChanged();
    }

    /**
     * Clears first, then adds the id of every current lead.
     */
    public void selectAll() {
        selectedLeadIds.clear();
        for (Lead lead : getData()) {
            selectedLeadIds.add(lead.getId());
        }
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedLeadIds.size();
    }

    /**
     * Walks getData, so the result follows list order, not selection order, and only leads present
     * in the data are returned.
     */
    public List<Lead> getSelectedItems() {
        List<Lead> selectedLeads = new ArrayList<>();
        for (Lead lead : getData()) {
            if (selectedLeadIds.contains(lead.getId())) {
                selectedLeads.add(lead);
            }
        }
        return selectedLeads;
    }
}
