/*
 * Binds orders to rows. Each row shows the title, pay price with a ¥ prefix, order id, formatted
 * creation time, and a paid or unpaid label.
 */
package com.calnozo.call.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnozo.call.R;
import test.liruimin.utils.bean.OrderBean;

import java.util.List;

import test.liruimin.utils.utils.StringUtils;

public class OrderListAdapter extends BaseQuickAdapter<OrderBean, BaseViewHolder> {
    private Context context;

    public OrderListAdapter(Context context, int layoutResId, @Nullable List<OrderBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, OrderBean item) {
        holder.setText(R.id.tv_title, item.getTitle());
        holder.setText(R.id.tv_price, "¥" + item.getPayPrice());
        holder.setText(R.id.tv_order, "订单编号：" + item.getOrderId());
        holder.setText(R.id.tv_time, "下单时间：" + StringUtils.getDate2(item.getCreateTime()));

        // Only status 1 reads 已支付 (paid). Every other value, including 0, reads 未支付.
        holder.setText(R.id.tv_status, item.getStatus() == 1 ? "已支付" : "未支付");


    }
}
