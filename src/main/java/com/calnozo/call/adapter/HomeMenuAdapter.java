/*
 * Binds home menu entries. Each entry's title and content go to text views, and its image is
 * loaded through GlideUtil into iv_image, using the adapter's stored context.
 */
package com.calnozo.call.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnozo.call.R;
import com.calnozo.call.bean.HomeMenuBean;

import java.util.List;

import test.liruimin.utils.utils.GlideUtil;

public class HomeMenuAdapter extends BaseQuickAdapter<HomeMenuBean, BaseViewHolder> {
    private Context context;

    public HomeMenuAdapter(Context context, int layoutResId, @Nullable List<HomeMenuBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, HomeMenuBean item) {
        holder.setText(R.id.tv_title, item.getTitle());
        holder.setText(R.id.tv_content, item.getContent());
        GlideUtil.setImage(context, item.getImage(), (ImageView) holder.getView(R.id.iv_image), 0);

    }
}
