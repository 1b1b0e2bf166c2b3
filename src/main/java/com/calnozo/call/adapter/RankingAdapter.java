/*
 * Binds leaderboard rows to a circular avatar, nickname, and call count. The rank number comes
 * from the row's adapter position. The first row shows a ranking badge in place of its number, and
 * every later row shows its number.
 */
package com.calnozo.call.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnozo.call.R;
import com.calnozo.call.zone.bean.RankingBean;

import java.util.List;

import test.liruimin.utils.utils.GlideUtil;

public class RankingAdapter extends BaseQuickAdapter<RankingBean, BaseViewHolder> {
    private Context context;

    public RankingAdapter(Context context, int layoutResId, @Nullable List<RankingBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, RankingBean item) {
        // Rank is position plus one, so the top row is rank 1.
        holder.setText(R.id.tv_position, (holder.getAdapterPosition() + 1) + "");
        holder.setText(R.id.tv_name, item.getNickName());
        holder.setText(R.id.tv_num, item.getCallCount() + "");
        ImageView iv_vip = holder.getView(R.id.iv_vip);
        ImageView iv_head = holder.getView(R.id.iv_head);
        GlideUtil.setCircleImage(context, item.getAvatar(), iv_head, 0);

        // Rows at position 1 and beyond hide the badge and show their number. Both branches set
        // both views, so recycled rows switch correctly.
        if (holder.getAdapterPosition() + 1 > 1) {
            iv_vip.setVisibility(View.GONE);
            holder.getView(R.id.tv_position).setVisibility(View.VISIBLE);
        } else {
            iv_vip.setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_position).setVisibility(View.GONE);
            // Restricts the badge image load to position 0.
            if (holder.getAdapterPosition() + 1 == 1) {
                GlideUtil.setCircleImage(context, R.drawable.icon_ranking, iv_vip, 0);
            }

        }
    }
}
