/*
 * Shows search results as one RecyclerView list that mixes group headers, leads and contacts. The
 * caller hands over a flat list of SearchItem through setData. Each item's type picks both the
 * layout inflated in onCreateViewHolder and the branch taken in onBindViewHolder, so the two
 * switches must stay in step. Taps are handled inside the lead and contact view holders. They look
 * up the current item by adapter position in the shared items list and pass its Lead or Contact to
 * the listener registered with setListener.
 */
package com.calnozo.call.zone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnozo.call.R;
import com.calnozo.call.zone.cursor.SearchItem;
import com.calnozo.call.zone.room.entity.Contact;
import com.calnozo.call.zone.room.entity.Lead;

import java.util.ArrayList;
import java.util.List;

import test.liruimin.utils.utils.StringUtils;
import test.liruimin.utils.utils.TimeCountUtil;

public class SearchResultAdapter extends RecyclerView.Adapter {
    /**
     * Backing list for every position. It starts empty, so getItemCount is 0 before setData runs.
     * setData replaces this reference with the caller's list rather than copying it.
     */
    private List<SearchItem> items = new ArrayList<>();
    /**
     * Optional. Both click handlers check it for null, so taps made before setListener is called
     * are ignored.
     */
    private SearchResultListener listener;

    public void setListener(SearchResultListener listener) {
        this.listener = listener;
    }

    public interface SearchResultListener {
        void onLeadClick(Lead lead);
        void onContactClick(Contact contact);
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type is the view type, so RecyclerView only reuses a holder for items of
        // the same kind, and the casts in onBindViewHolder hold.
        return items.get(position).getType();
    }

    // 视图类型：0 分组标题，1 线索，2 联系人
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case SearchItem.TYPE_HEADER:
                return new HeaderViewHolder(inflater.inflate(R.layout.item_search_header, parent, false));
            case SearchItem.TYPE_LEAD:
                return new LeadViewHolder(inflater.inflate(R.layout.item_lead, parent, false));
            case SearchItem.TYPE_CONTACT:
                return new ContactViewHolder(inflater.inflate(R.layout.item_search_contact, parent, false));
            default:
                // A type outside the three constants fails here, before onBindViewHolder could
                // attempt a cast it cannot make.
                throw new IllegalArgumentException("Unknown view type: " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchItem item = items.get(position);
        // Branches on the same type that getItemViewType returned for this position, so the holder
        // was built by the matching case above.
        switch (item.getType()) {
            case SearchItem.TYPE_HEADER:
                ((HeaderViewHolder) holder).setHeaderText(item.getHeader());
                break;
            case SearchItem.TYPE_LEAD:
                ((LeadViewHolder) holder).bindLead(item.getLead());
                break;
            case SearchItem.TYPE_CONTACT:
                ((ContactViewHolder) holder).bindContact(item.getContact(), item.getLeadName());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setData(List<SearchItem> items) {
        // A null list becomes an empty one, so later get and size calls never hit null. The whole
        // list is redrawn, because no diff is computed.
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvHeader;

        HeaderViewHolder(View itemView) {
            super(itemView);
            tvHeader = itemView.findViewById(R.id.tv_header);
        }

        void setHeaderText(String text) {
            tvHeader.setText(text);
        }
    }

    class LeadViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvProgress, tvTime;

        LeadViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvProgress = itemView.findViewById(R.id.tv_progress);
            tvTime = itemView.findViewById(R.id.tv_time);
            // Bound once per holder rather than on every bind. The lead is looked up when the tap
            // happens, so a recycled holder reports the item it currently shows.
            itemView.setOnClickListener(this::onLeadItemClick);
        }

        private void onLeadItemClick(View view) {
            // Read at click time because the holder may have been rebound since creation.
            // NO_POSITION means the row is being removed or the data was just reset, and the tap
            // is then dropped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && listener != null) {
                Lead lead = items.get(position).getLead();
                // A position whose SearchItem carries no lead produces no callback.
                if (lead != null) {
                    listener.onLeadClick(lead);
                }
            }
        }

        void bindLead(Lead lead) {
            tvName.setText(lead.getName());
            tvProgress.setText(lead.getProgress());
            // The creation time is turned into display text by TimeCountUtil rather than shown
            // raw.
            tvTime.setText(TimeCountUtil.getTimeShowString(lead.getCreateTime()));
        }
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvPhone, tvCompany, tvRemark, tvLeadName;

        ContactViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvPhone = itemView.findViewById(R.id.tv_phone);
            tvCompany = itemView.findViewById(R.id.tv_company);
            tvRemark = itemView.findViewById(R.id.tv_remark);
            tvLeadName = itemView.findViewById(R.id.tv_lead_name);
            itemView.setOnClickListener(this::onContactItemClick);
        }

        private void onContactItemClick(View view) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && listener != null) {
                Contact contact = items.get(position).getContact();
                if (contact != null) {
                    listener.onContactClick(contact);
                }
            }
        }

        /**
         * The title falls back from name to company to phone. For example, a contact with no name
         * but a company shows the company both as the title and in the company row.
         */
        void bindContact(Contact contact, String leadName) {
            // 姓名
            if (!StringUtils.isEmpty(contact.getName())) {
                tvName.setText(contact.getName());
            } else if (!StringUtils.isEmpty(contact.getCompany())) {
                tvName.setText(contact.getCompany());
            } else {
                tvName.setText(contact.getPhone());
            }

            // 电话
            if (!StringUtils.isEmpty(contact.getPhone())) {
                tvPhone.setText(contact.getPhone());
                tvPhone.setVisibility(View.VISIBLE);
            } else {
                tvPhone.setVisibility(View.GONE);
            }

            // 公司
            if (!StringUtils.isEmpty(contact.getCompany())) {
                tvCompany.setText(contact.getCompany());
                tvCompany.setVisibility(View.VISIBLE);
            } else {
                tvCompany.setVisibility(View.GONE);
            }

            // 备注
            if (!StringUtils.isEmpty(contact.getRemark())) {
                String remark = contact.getRemark();
                tvRemark.setText(remark);
                tvRemark.setVisibility(View.VISIBLE);
            } else {
                tvRemark.setVisibility(View.GONE);
            }

            // 所属线索
            if (!StringUtils.isEmpty(leadName)) {
                // The fixed prefix labels the text as the lead this contact belongs to. An empty
                // name hides the row instead of showing only the prefix.
                tvLeadName.setText("线索: " + leadName);
                tvLeadName.setVisibility(View.VISIBLE);
            } else {
                tvLeadName.setVisibility(View.GONE);
            }
        }
    }
}
