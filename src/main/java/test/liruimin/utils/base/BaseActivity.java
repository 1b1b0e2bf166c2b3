/*
 * Base activity that places every subclass layout inside a shared frame with a toolbar and a
 * FrameLayout container. It does this by overriding setContentView. In onCreate it builds the
 * frame, the two request controllers and a progress dialog that the user cannot cancel, and it
 * wires the toolbar as the action bar. getResources resets any non-default font scale, so system
 * font size settings don't change the layouts. The request listener callbacks are empty by
 * default, apart from logging errors.
 */
package test.liruimin.utils.base;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;

import test.liruimin.utils.R;
import test.liruimin.utils.http.RequestController;
import test.liruimin.utils.utils.StringUtils;

public abstract class BaseActivity extends AppCompatActivity
    implements View.OnClickListener, RequestController.RequestListener,
    test.liruimin.utils.controller.RequestController.RequestListener {

  public String TAG = "test";
  /** 异步请求工具类 */
  protected RequestController request;
  /** 异步请求工具类（不带token参数） */
  protected test.liruimin.utils.controller.RequestController requestController;
  /** 工具条对象 */
  protected Toolbar toolbar;
  /** 工具条右侧文字按钮 */
  protected TextView tv_right_toolbar;
  /**
   * Null until init runs. Before that, setContentView(int) builds the base frame instead of
   * inflating the layout it is given.
   */
  private FrameLayout container;
  protected JSONObject json = new JSONObject();
  protected JSONArray jsonArray = new JSONArray();
  private ProgressDialog pd;

  @Override
  public void setContentView(int layoutResID) {
    // After onCreate, a subclass layout is inflated into the container under the toolbar, and
    // onContentChanged tells the activity that its content changed.
    if (container != null) {
      container.removeAllViews();
      View.inflate(this, layoutResID, container);
      onContentChanged();
    } else {
      init();
    }
  }

  @Override
  public void setContentView(View view) {
    // Needs the container, so this overload works only after onCreate has run.
    container.removeAllViews();
    container.addView(view);
    onContentChanged();
  }

  /**
   * 初始化content
   */
  private void init() {
    // The base frame is set with the superclass method, which skips the container redirect in this
    // class.
    super.setContentView(R.layout.baseactivity);
    // The null checks keep existing controllers when init runs again. The views, however, are
    // found again in the newly set frame.
    if (request == null) {
      request =
              new RequestController(this, this);
    }
    if (requestController == null) {
      requestController = new test.liruimin.utils.controller.RequestController(this, this);
    }
    container = (FrameLayout) findViewById(R.id.container);
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    tv_right_toolbar = (TextView) findViewById(R.id.tv_right_toolbar);
    // Clicks on the right toolbar text go to this activity's onClick.
    tv_right_toolbar.setOnClickListener(this);
    initToolbar();
  }

  /** 隐藏等待Dialog */
  public void dismissLoading() {
    if (pd != null) {
      pd.dismiss();
    }
  }

  @Override
  public Resources getResources() {
    Resources res = super.getResources();
    Configuration config = res.getConfiguration();
    // When the font scale is anything other than 1, such as 1.3, the resources are updated with a
    // default configuration, so text is drawn at scale 1.
    if (config.fontScale != 1) {
      // 非默认值
      Configuration newConfig = new Configuration();
      newConfig.setToDefaults(); // 设置默认
      res.updateConfiguration(newConfig, res.getDisplayMetrics());
    }
    return res;
  }

  /** 创建ToolBar */
  public void initToolbar() {
    toolbar.setNavigationOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            finish();
          }
        });
    setSupportActionBar(toolbar);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    if (newConfig.fontScale != 1) {
      // Applies the font scale reset again before the superclass handles the new configuration.
      getResources();
    }
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs while the container is still null, so this call builds the base frame through init, and
    // init then runs once more.
    setContentView(R.layout.baseactivity);  //使设置布局生效
    init();
    // The dialog is created here, so showLoading normally finds it ready and shows it.
    if (pd == null) {
      pd = new ProgressDialog(this);
      pd.setCancelable(false);
      pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The home button closes the activity, and the item is still passed to the superclass.
      case android.R.id.home:
        finish();
        break;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void requestError(String result, int id) {
    Log.e("requestError", String.valueOf(result));
  }

  @Override
  public void requestStart(int id) {}

  @Override
  public void requestSuccess(String result, int id) {}

  /**
   * Subclasses must implement this.
   */
  public abstract void initView();

  public void initParams(Bundle params) {}

  /**
   * 设置最大进度值
   */
  public void setProgressMax(int max) {
    if (pd != null) {
      // Changes the dialog to a horizontal bar so that the progress values set by
      // setProgressUpdate can be seen.
      pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      pd.setMax(max);
    }
  }

  /**
   * 更新进度
   */
  public void setProgressUpdate(int progress) {
    if (pd != null) {
      pd.setProgress(progress);
    }
  }

  public void setRightText(String text) {
    tv_right_toolbar.setText(text);
    tv_right_toolbar.setVisibility(View.VISIBLE);
  }

  public void setToolbarVisibility() {
    toolbar.setVisibility(View.GONE);
  }

  public void setSubtitle(String subtitle) {
    toolbar.setSubtitle(subtitle);
  }

  /**
   * 设置ActionBar 的标题
   */
  public void setTitle(String title, boolean canBack) {
    // Needs the action bar set by initToolbar during onCreate, because before that
    // getSupportActionBar returns null.
    getSupportActionBar().setTitle(title);
    getSupportActionBar().setDisplayHomeAsUpEnabled(canBack);
    getSupportActionBar().setDisplayShowHomeEnabled(canBack);
    if (canBack) {
      toolbar.setNavigationIcon(R.drawable.ic_back);
    }
  }

  /**
   * 显示等待进度
   */
  public void showLoading(String msg) {
    // If the dialog does not exist yet, it is created with the message but not shown. If it
    // exists, the message is updated and the dialog is shown.
    if (pd == null) {
      pd = new ProgressDialog(this);
      pd.setCancelable(false);
      pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      pd.setMessage(msg);
    } else {
      pd.setMessage(msg);
      pd.show();
    }
  }

  public void toast(String msg) {
    // An empty message shows no toast.
    if (StringUtils.isEmpty(msg)) {
      return;
    }
    ToastUtils.showLong(msg);
  }

}
