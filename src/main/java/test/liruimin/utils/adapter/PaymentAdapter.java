/*
 * Binds each PaymentBean to a row with its name, an icon loaded from its resource id, and a check
 * mark shown only for the item whose check flag is set.
 */
package test.liruimin.utils.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import test.liruimin.utils.R;
import test.liruimin.utils.bean.PaymentBean;
import test.liruimin.utils.utils.GlideUtil;

public class PaymentAdapter extends BaseQuickAdapter<PaymentBean, BaseViewHolder> {

    private Context context;

    public PaymentAdapter(Context context, int layoutResId, @Nullable List<PaymentBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, PaymentBean bean) {
        holder.setText(R.id.tv_name, bean.getName());
        ImageView iv = (ImageView) holder.getView(R.id.iv);
        GlideUtil.setImage(context, bean.getResId(), iv);
        ImageView iv_check = (ImageView) holder.getView(R.id.iv_check);
        // Visibility is set both ways on each bind, so a recycled row cannot keep a stale check
        // mark.
        iv_check.setVisibility(bean.isCheck() ? View.VISIBLE : View.GONE);
    }

}
