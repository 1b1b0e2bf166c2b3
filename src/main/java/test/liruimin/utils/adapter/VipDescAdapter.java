/*
 * Binds each VIP description item to a row with its title text and an image loaded from its
 * resource id through GlideUtil.
 */
package test.liruimin.utils.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import test.liruimin.utils.R;
import test.liruimin.utils.bean.VipDescBean;
import test.liruimin.utils.utils.GlideUtil;

public class VipDescAdapter extends BaseQuickAdapter<VipDescBean, BaseViewHolder> {
  private Context context;

  public VipDescAdapter(Context context, int layoutResId, @Nullable List<VipDescBean> data) {
    super(layoutResId, data);
    this.context = context;
  }

  @Override
  protected void convert(BaseViewHolder helper, VipDescBean item) {
    helper.setText(R.id.tv_title, item.getTitle());
    ImageView iv = helper.getView(R.id.iv);
    // The image comes from a resource id rather than a URL, and it is loaded with the adapter's
    // context.
    GlideUtil.setImage(context, item.getResId(), iv);
  }
}
