/*
 * Binds each MenuBean to a row with a title, an icon loaded through GlideUtil, and a description
 * line. The description is cleared when the item has no content.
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
import test.liruimin.utils.bean.MenuBean;
import test.liruimin.utils.utils.GlideUtil;
import test.liruimin.utils.utils.StringUtils;

public class MenuListAdapter extends BaseQuickAdapter<MenuBean, BaseViewHolder> {

    private Context context;

    public MenuListAdapter(Context context, int layoutResId, @Nullable List<MenuBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, MenuBean bean) {
        holder.setText(R.id.tv_title, bean.getTitle());
        ImageView iv = (ImageView) holder.getView(R.id.iv);
        // 0 is passed as the fallback resource argument.
        GlideUtil.setImage(context, bean.getIcon(), iv, 0);
        // Both branches set the text, so a recycled row never keeps the previous item's
        // description.
        if (!StringUtils.isEmpty(bean.getContent())) {
            holder.setText(R.id.tv_des, bean.getContent());
        } else {
            holder.setText(R.id.tv_des, "");
        }
    }
}
