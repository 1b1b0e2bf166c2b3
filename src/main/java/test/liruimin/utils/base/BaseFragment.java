/*
 * Base fragment that makes a request controller, manages a loading dialog that the user cannot
 * cancel, and turns hidden changes, pause/resume and user-visible hints into onVisible and
 * onHidden hooks. When the fragment is destroyed it detaches background drawables from its view
 * tree. Subclasses override onVisible and onHidden, which can run more than once for one visible
 * period because both onResume and setUserVisibleHint may trigger onVisible.
 */
package test.liruimin.utils.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import test.liruimin.utils.http.RequestController;

public abstract class BaseFragment extends Fragment
    implements RequestController.RequestListener {

  public String TAG = "test";
  protected Context context;
  protected JSONObject json = new JSONObject();
  protected JSONArray jsonArray = new JSONArray();
  public Activity mActivity;
  /** 网络请求工具类 */
  public RequestController request;

  private ProgressDialog loadingDialog;

  /**
   * Works depth-first: it clears each background's callback, then recurses into child groups and
   * removes their children. AdapterView is skipped because its removeAllViews throws
   * UnsupportedOperationException.
   */
  private void unbindDrawables(View view) {
    if (null == view) {
      return;
    }
    if (view.getBackground() != null) {
      view.getBackground().setCallback(null);
    }
    if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        unbindDrawables(((ViewGroup) view).getChildAt(i));
      }
      ((ViewGroup) view).removeAllViews();
    }
  }

  /** 隐藏等待对话框 */
  public void dismissLoadingDialog() {
    // The first block dismisses only a showing dialog whose window is active. The second block
    // then dismisses any dialog that exists, whatever the first block did.
    if (loadingDialog != null && loadingDialog.isShowing()) {
      if (loadingDialog.getWindow() != null) {
        if (loadingDialog.getWindow().isActive()) {
          loadingDialog.dismiss();
        }
      }
    }

    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);
    // The host context must be an Activity, or this cast throws ClassCastException.
    mActivity = (Activity) activity;
  }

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
  public void onDestroy() {
    super.onDestroy();
    // By this point getView() may be null, and unbindDrawables returns at once when it is.
    unbindDrawables(getView());
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    dismissLoadingDialog();
    // Dropping the dialog makes the next showLoadingDialog build a new one from the current
    // context.
    loadingDialog = null;
  }

  /** 隐藏 */
  protected void onHidden() {}

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden) {
      onVisible();
    } else {
      onHidden();
    }
  }

  @Override
  public void onPause() {
    // onHidden runs only when the fragment is visible, so a hidden fragment gets no second
    // onHidden when it pauses.
    if (isVisible()) {
      onHidden();
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (isAdded() && !isHidden()) {
      onVisible();
    }
  }

  /** 显示 */
  protected void onVisible() {}

  @Override
  public void requestError(String result, int id) {
    Log.e("test", result + "");
  }

  @Override
  public void requestStart(int id) {}

  @Override
  public void requestSuccess(String result, int id) {
    Log.e("test", result + "");
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    // Only becoming visible is passed on, while losing the hint never calls onHidden.
    if (isAdded() && !isHidden() && isVisibleToUser) {
      onVisible();
    }
  }

  /**
   * 等待窗.
   *
   * @param msg the msg
   */
  public void showLoadingDialog(String msg) {
    // The message is set only when the dialog is created, so later calls keep the first message
    // until onDestroyView discards the dialog.
    if (loadingDialog == null) {
      loadingDialog = new ProgressDialog(requireContext());
      loadingDialog.setMessage(msg);
      loadingDialog.setCancelable(false);
      loadingDialog.setCanceledOnTouchOutside(false);
    }

    if (!loadingDialog.isShowing()) {
      loadingDialog.show();
    }
  }

  protected void toast(String msg) {
    // Uses the context taken in onCreate, so this call needs onCreate to have run.
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
  }

}
