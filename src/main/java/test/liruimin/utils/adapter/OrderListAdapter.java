/*
 * Binds each OrderBean to a row: title, pay price prefixed with a currency sign, labelled order id
 * and order time formatted by StringUtils.getDate2, and a payment status label.
 */
package test.liruimin.utils.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import test.liruimin.utils.R;
import test.liruimin.utils.bean.OrderBean;
import test.liruimin.utils.utils.StringUtils;

public class OrderListAdapter extends BaseQuickAdapter<OrderBean, BaseViewHolder> {

    private Context context;

    public OrderListAdapter(Context context, int layoutResId, @Nullable List<OrderBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, OrderBean bean) {
        holder.setText(R.id.tv_title, bean.getTitle());
        holder.setText(R.id.tv_price, "¥" + bean.getPayPrice());
        holder.setText(R.id.tv_order, "订单编号：" + bean.getOrderId());
        holder.setText(R.id.tv_time, "下单时间：" + StringUtils.getDate2(bean.getCreateTime()));
        // Only status 1 shows the paid label; any other value, including 0 or 2, shows unpaid.
        holder.setText(R.id.tv_status, bean.getStatus() == 1 ? "已支付" : "未支付");
    }

}
