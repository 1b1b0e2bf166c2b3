/*
 * Fragment base that runs lazyLoad on resume when the fragment is not hidden and has not loaded
 * yet. The isLoad flag is cleared on destroy view and on a pause while visible, so lazyLoad runs
 * again on the next resume. The request listener, loading and dismiss methods are empty hooks for
 * subclasses.
 */
package test.liruimin.utils.base;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;

import test.liruimin.utils.http.RequestController;

public class LazyLoadFragment extends Fragment implements RequestController.RequestListener {
  public RequestController request;
  protected JSONObject json = new JSONObject();
  protected JSONArray jsonArray = new JSONArray();
  protected Context context;
  /**
   * True after lazyLoad has run, until the view is destroyed or the fragment pauses while visible.
   */
  private boolean isLoad = false;

  public void dismissLoading() {}

  protected void lazyLoad() {}

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    context = getActivity();

    if (request == null) {
      request =
              new RequestController(this, getActivity());
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    isLoad = false;
  }

  protected void onHidden() {}

  @Override
  public void onPause() {
    if (isVisible()) {
      onHidden();
      // For example, resume runs lazyLoad, a visible pause clears the flag, and the next resume
      // runs lazyLoad again. A fragment that is hidden when it pauses keeps the flag and does not
      // reload.
      isLoad = false;
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // A hidden fragment skips loading on resume, and the flag stays false so a later resume can
    // load it.
    if (!isLoad && !isHidden()) {
      lazyLoad();
      isLoad = true;
    }
  }

  @Override
  public void requestError(String result, int id) {}

  @Override
  public void requestStart(int id) {}

  @Override
  public void requestSuccess(String result, int id) {}

  /**
   * 等待窗.
   *
   * @param msg the msg
   */
  public void showLoading(String msg) {}

  protected void toast(String msg) {
    // Unlike BaseActivity.toast, this shows the message even when it is empty.
    ToastUtils.showLong(msg);
  }

}
