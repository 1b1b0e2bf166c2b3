/*
 * Binds each user device binding to a list row that shows its device name, its platform name and
 * its last login time.
 */
package test.liruimin.utils.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import test.liruimin.utils.R;
import test.liruimin.utils.bean.UserDeviceBinding;
import test.liruimin.utils.utils.DateUtils;

public class UserDeviceAdapter extends BaseQuickAdapter<UserDeviceBinding, BaseViewHolder> {
  private Context context;

  public UserDeviceAdapter(
      Context context, int layoutResId, @Nullable List<UserDeviceBinding> data) {
    super(layoutResId, data);
    this.context = context;
  }

  @Override
  protected void convert(BaseViewHolder helper, UserDeviceBinding item) {
    helper.setText(R.id.tv_name, item.getDeviceName());
    helper.setText(R.id.tv_platform, getPlatformName(item.getPlatform()));
    // The last login time is formatted with DateUtils.dateStr4 and shown after a fixed label.
    helper.setText(R.id.tv_time, "上次登录时间：" + DateUtils.dateStr4(item.getLastLoginTime()));
  }

  /**
   * Maps the platform code to a display name: 1 gives Android and 2 gives iOS. 0 and any other
   * value give "未知".
   */
  public String getPlatformName(int platform) {
    switch (platform) {
      case 1:
        return "Android";
      case 2:
        return "iOS";
      case 0:
      default:
        return "未知";
    }
  }
}
