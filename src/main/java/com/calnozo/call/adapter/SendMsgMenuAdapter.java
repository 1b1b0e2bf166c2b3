/*
 * Binds message-sending setting rows. Each row has a title, a removable tag showing the setting's
 * value, and a close button registered for child clicks. The value text is chosen by the title: an
 * exact 发送时间 title shows the time, and other titles pick a unit by substring.
 */
package com.calnozo.call.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnozo.call.R;
import com.calnozo.call.bean.SendMsgMenuBean;

import java.util.List;

import test.liruimin.utils.utils.StringUtils;

public class SendMsgMenuAdapter extends BaseQuickAdapter<SendMsgMenuBean, BaseViewHolder> {
    private Context context;

    public SendMsgMenuAdapter(Context context, int layoutResId, @Nullable List<SendMsgMenuBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, SendMsgMenuBean item) {
        holder.setText(R.id.tv_title, item.getTitle());
        LinearLayout ll_contacts_tag = holder.getView(R.id.ll_contacts_tag);
        // The tag appears when there is a positive count or a non-empty time. Otherwise the tag is
        // hidden.
        if (item.getCount() > 0 || !StringUtils.isEmpty(item.getTime())) {
            String contacts = "";
            // Only this exact title uses the time. Other titles get a unit by substring: 次数 gives
            // "次", 间隔 gives "s", 号码 gives "人". For example, a count of 30 under an 间隔 title shows
            // "30s". A title matching none shows empty text.
            if ("发送时间".equals(item.getTitle())) {
                contacts = item.getTime();
                holder.setText(R.id.tv_contacts, item.getTime());
            } else {
                if (item.getTitle().contains("次数")) {
                    contacts = item.getCount() + "次";
                } else if (item.getTitle().contains("间隔")) {
                    contacts = item.getCount() + "s";
                } else if (item.getTitle().contains("号码")) {
                    contacts = item.getCount() + "人";
                }
            }

            ll_contacts_tag.setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_contacts, contacts);
        } else {
            ll_contacts_tag.setVisibility(View.GONE);
        }
        // The close icon's clicks go to the adapter's child-click listener.
        holder.addOnClickListener(R.id.iv_close);

    }
}
