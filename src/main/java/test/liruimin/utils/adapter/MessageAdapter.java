/*
 * Binds each MessageBean's title and content to a row. Its creation time is shown as text
 * formatted by StringUtils.getDate2.
 */
package test.liruimin.utils.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import test.liruimin.utils.R;
import test.liruimin.utils.bean.MessageBean;
import test.liruimin.utils.utils.StringUtils;

public class MessageAdapter extends BaseQuickAdapter<MessageBean, BaseViewHolder> {

    private Context context;

    public MessageAdapter(Context context, int layoutResId, @Nullable List<MessageBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, MessageBean bean) {
        holder.setText(R.id.tv_title, bean.getTitle());
        holder.setText(R.id.tv_content, bean.getContent());
        holder.setText(R.id.tv_time, StringUtils.getDate2(bean.getCreateTime()));
    }

}
