/*
 * Binds each Evaluation to a BaseQuickAdapter row. The nickname and comment text go into two text
 * views. The avatar is loaded into a circular image through GlideUtil, with ic_default as the
 * fallback. The context kept from the constructor is used only for that image load.
 */
package test.liruimin.utils.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import test.liruimin.utils.R;
import test.liruimin.utils.bean.Evaluation;
import test.liruimin.utils.utils.GlideUtil;

public class EvaluationAdapter extends BaseQuickAdapter<Evaluation, BaseViewHolder> {

    private Context context;

    public EvaluationAdapter(Context context, int layoutResId, @Nullable List<Evaluation> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Evaluation bean) {
        holder.setText(R.id.tv_name, bean.getNickName());
        holder.setText(R.id.tv_comment, bean.getCommentText());
        ImageView iv_avatar = (ImageView) holder.getView(R.id.iv_avatar);
        GlideUtil.setCircleImage(context, bean.getAvatar(), iv_avatar, R.drawable.ic_default);
    }
}
