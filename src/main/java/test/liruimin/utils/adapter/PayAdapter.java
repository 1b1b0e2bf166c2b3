/*
 * Binds each PayBean to a row showing title, content and price, and swaps the row background to
 * mark whether the item is selected. Selection comes only from the bean's check flag, so changing
 * it needs a rebind to show.
 */
package test.liruimin.utils.adapter;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import test.liruimin.utils.R;
import test.liruimin.utils.bean.PayBean;

public class PayAdapter extends BaseQuickAdapter<PayBean, BaseViewHolder> {

    private Context context;

    public PayAdapter(Context context, int layoutResId, @Nullable List<PayBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, PayBean bean) {
        holder.setText(R.id.tv_title, bean.getTitle());
        holder.setText(R.id.tv_content, bean.getContent());
        // toPlainString writes the price without an exponent, so a value held as 1E+2 shows as
        // 100元.
        holder.setText(R.id.tv_money, bean.getPriceDecimal().toPlainString() + "元");
        LinearLayout root = (LinearLayout) holder.getView(R.id.root);
        // The background is set on every bind, so recycled rows drop the previous item's selection
        // highlight.
        root.setBackground(bean.isCheck() ? context.getResources().getDrawable(R.drawable.shape_pay_item_sel) : context.getResources().getDrawable(R.drawable.shape_pay_item_nor));
    }
}
