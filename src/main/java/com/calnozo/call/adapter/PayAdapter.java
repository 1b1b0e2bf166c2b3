/*
 * Binds payment options to rows showing title, content, and price. The row background reflects
 * whether the option is checked.
 */
package com.calnozo.call.adapter;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnozo.call.R;
import test.liruimin.utils.bean.PayBean;

import java.util.List;

public class PayAdapter extends BaseQuickAdapter<PayBean, BaseViewHolder> {
    private Context context;

    public PayAdapter(Context context, int layoutResId, @Nullable List<PayBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, PayBean item) {
        holder.setText(R.id.tv_title, item.getTitle());
        holder.setText(R.id.tv_content, item.getContent());
        // Concatenating with "" turns the price into text, which picks the String overload of
        // setText instead of the resource-id one.
        holder.setText(R.id.tv_money, item.getPrice() + "");
        RelativeLayout rl_root = holder.getView(R.id.rl_root);
        // Both branches set the background, so a recycled row never keeps the previous item's
        // selected look.
        if (item.isCheck()) {
            rl_root.setBackground(context.getResources().getDrawable(R.drawable.shape_pay_item_sel));
        } else {
            rl_root.setBackground(context.getResources().getDrawable(R.drawable.shape_pay_item_nor));
        }
    }
}
