/*
 * Runs the app's main screen, a four-page pager kept in step with a bottom tab bar. Picking a tab
 * moves the pager, and swiping the pager selects the matching tab. The fragments are built once in
 * onCreate, and their list order is what ties each page to its tab. Until the user accepts it, a
 * dialog that cannot be cancelled appears on every launch. Its two bracketed keywords open
 * WebViewActivity, and declining closes the activity. Back sends the user to the home screen
 * instead of finishing this activity.
 */
package com.calnozo.call;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calnozo.call.fragment.HaveToCallFragment;
import com.calnozo.call.fragment.MenuHomeFragment;
import com.calnozo.call.fragment.MineFragment;
import com.calnozo.call.fragment.QuickCallFragment;
import com.calnozo.call.ui.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import test.liruimin.utils.adapter.ViewPageAdapter;
import test.liruimin.utils.bottomnavigation.BottomNavigationBar;
import test.liruimin.utils.bottomnavigation.BottomNavigationItem;
import test.liruimin.utils.utils.CacheActivity;
import test.liruimin.utils.utils.RichTextUtil;
import com.blankj.utilcode.util.SPUtils;
import test.liruimin.utils.utils.StatusBarUtil;
import test.liruimin.utils.view.MyViewPager2;

public class MainActivity extends AppCompatActivity implements BottomNavigationBar.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    private MyViewPager2 viewpager;
    private ArrayList<Fragment> fragments;
    private BottomNavigationBar bottomNavigationBar;
    private MenuHomeFragment menuHomeFragment;
    private QuickCallFragment quickCallFragment;
    private HaveToCallFragment haveToCallFragment;
    private MineFragment mineFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initStatusBar();
        initBottomBar();
        initView();
        showXyDialog();
        // Runs last, after the views, tabs and dialog are set up in that order; setContentView
        // must come before initBottomBar and initView because both look up views in that layout.
        CacheActivity.addActivity(this);
    }

    /**
     * 初始化状态栏
     */
    public void initStatusBar() {
        // 设置根布局的参数
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        // 设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this);
        // 一般的手机的状态栏文字和图标都是白色的, 可如果你的应用也是纯白色的, 或导致状态栏文字看不清
        // 所以如果你是这种情况,请使用以下代码, 设置状态栏颜色， 这里我设置的是黑色
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            // Fallback used only when the dark status-bar text cannot be applied: ARGB 0x55000000
            // is black with alpha 0x55 (85/255, about 33%), so light status-bar icons stay
            // readable.
            StatusBarUtil.setStatusBarColor(MainActivity.this, 0x55000000);
        }
        StatusBarUtil.setStatusBarDarkTheme(this, true);
    }

    private void initBottomBar() {
        bottomNavigationBar = findViewById(R.id.bottom_navigation_bar);
        bottomNavigationBar.setTabSelectedListener(this);
        bottomNavigationBar.setMode(1);
        bottomNavigationBar.setBackgroundStyle(1);
        // The order of the addItem calls fixes tab positions 0 to 3, and it must match the order
        // in getFragments. onTabSelected passes the tab position straight to the pager as a page
        // index.
        bottomNavigationBar
                .addItem(new BottomNavigationItem(R.mipmap.tab_home_sel, "功能")
                        .setActiveColorResource(R.color.text_theme)
                        .setInActiveColorResource(R.color.text_tab_nor)
                        .setInactiveIcon(ContextCompat.getDrawable(this, R.mipmap.tab_home_nor)))
                .addItem(new BottomNavigationItem(R.mipmap.tab_one_sel, "快拨")
                        .setActiveColorResource(R.color.text_theme)
                        .setInActiveColorResource(R.color.text_tab_nor)
                        .setInactiveIcon(ContextCompat.getDrawable(this, R.mipmap.tab_one_nor)))
                .addItem(new BottomNavigationItem(R.mipmap.tab_two_sel, "记录")
                        .setActiveColorResource(R.color.text_theme)
                        .setInActiveColorResource(R.color.text_tab_nor)
                        .setInactiveIcon(ContextCompat.getDrawable(this, R.mipmap.tab_two_nor)))
                .addItem(new BottomNavigationItem(R.mipmap.tab_mine_sel, "我的")
                        .setActiveColorResource(R.color.text_theme)
                        .setInActiveColorResource(R.color.text_tab_nor)
                        .setInactiveIcon(ContextCompat.getDrawable(this, R.mipmap.tab_mine_nor)))
                .setFirstSelectedPosition(0)
                .initialise();
    }

    /**
     * Must run after initBottomBar, because onPageSelected calls bottomNavigationBar.selectTab as
     * soon as the listener is attached.
     */
    private void initView() {
        fragments = getFragments();
        viewpager = findViewById(R.id.viewpager);
        viewpager.setAdapter(new ViewPageAdapter(getSupportFragmentManager(), fragments));
        viewpager.addOnPageChangeListener(this);
        viewpager.setCurrentItem(0);
    }

    /**
     * Fills the four fragment fields as well as the list, so each fragment can be reached by field
     * or by index; index 0 is the home menu and index 3 is the mine page.
     */
    private ArrayList<Fragment> getFragments() {
        menuHomeFragment = new MenuHomeFragment();
        quickCallFragment = new QuickCallFragment();
        haveToCallFragment = new HaveToCallFragment();
        mineFragment = new MineFragment();
        fragments = new ArrayList<Fragment>();
        fragments.add(menuHomeFragment);
        fragments.add(quickCallFragment);
        fragments.add(haveToCallFragment);
        fragments.add(mineFragment);
        return fragments;
    }

    /**
     * Lets other code switch pages; the pager then fires onPageSelected, which moves the bottom
     * tab, so callers do not need to touch the tab bar.
     */
    public void setPage(int position) {
        viewpager.setCurrentItem(position);
    }

    @Override
    public void onTabSelected(int position) {
        viewpager.setCurrentItem(position);
    }

    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The reverse direction of onTabSelected: a swipe to page 2 selects tab 2, which keeps the
        // tab highlight in step with the visible page.
        bottomNavigationBar.selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void showXyDialog() {
        // The key defaults to true, so a fresh install shows the dialog. Only the confirm button
        // writes false, so the dialog keeps appearing until the user accepts once.
        boolean showDialog = SPUtils.getInstance("stet").getBoolean("showDialog", true);
        if (!showDialog) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.updateDialog);
        AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_yszc,
                null, false);
        dialog.setView(view);
        // With both outside touches and back disabled, the dialog can only be closed by the cancel
        // or confirm buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView content = view.findViewById(R.id.tv_content);
        TextView cancel = view.findViewById(R.id.tv_cancel);
        TextView confirm = view.findViewById(R.id.tv_ok);

        List<String> keywords = new ArrayList<>();
        keywords.add("《服务协议》");
        keywords.add("《隐私政策》");

        // Each key is the same string as an entry in keywords, so RichTextUtil can pair each
        // highlighted keyword in the dialog text with its click handler.
        Map<String, View.OnClickListener> clickMap = new HashMap<>();
        //  文字一点击事件
        clickMap.put(keywords.get(0), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyword text doubles as the page title shown by WebViewActivity.
                startWeb(keywords.get(0), "http://app.example/app/userAgreement/call.html");
            }
        });
        //  文字二点击事件
        clickMap.put(keywords.get(1), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startWeb(keywords.get(1), "http://app.example/app/privacyPolicy/call.html");
            }
        });

        //2.获取matcherSpan(文字颜色、文字字体大小、文字样式、文字背景)
        CharSequence matcherSpan = RichTextUtil.getColorString(getResources().getString(R.string.dialog)
                , keywords, getResources().getColor(R.color.bg_blue), clickMap);

        //3.给TextView设置movementMethod
        content.setMovementMethod(LinkMovementMethod.getInstance());//先调用setMovementMethod方法
        content.setText(matcherSpan);//再调用setText方法即可

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining saves nothing and closes the activity, so the dialog appears again on
                // the next launch.
                dialog.dismiss();
                finish();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores acceptance before dismissing, so later launches return early from
                // showXyDialog.
                SPUtils.getInstance("stet").put("showDialog", false);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Passes "title" and "url" as Bundle extras; WebViewActivity has to read those same keys.
     */
    private void startWeb(String title, String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the fragment list; the null check protects against onDestroy running when
        // initView never set the list.
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        Log.e("test", "MainActivity onDestroy");
    }


    @Override
    public void onBackPressed() {
        // Starts the launcher with ACTION_MAIN and CATEGORY_HOME instead of calling super, so back
        // leaves this activity alive in the background rather than destroying it.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }
}
