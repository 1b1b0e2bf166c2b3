/*
 * Shows an about screen with four tappable rows: an update check labelled with the current
 * version, rating, feedback and a referral reward. onCreate sets the layout and title, then
 * initMenu builds the list and attaches one click listener that routes each tap by its row
 * position. The listener reads the stored token on every tap, so a login made after the screen
 * opened is seen. The rating row opens a two-choice dialog that leads either to the app market or
 * to a support web page.
 */
package com.calnozo.call.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calnozo.call.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import test.liruimin.utils.adapter.MenuListAdapter;
import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.MenuBean;
import test.liruimin.utils.utils.MarketUtils;
import test.liruimin.utils.utils.MyUtils;
import test.liruimin.utils.utils.SecurePreferencesUtil;
import test.liruimin.utils.utils.StringUtils;

public class AboutAppActivity extends BaseActivity implements View.OnClickListener {

    private MenuListAdapter adapter;
    private RecyclerView recyclerView;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        setTitle("关于APP", true);
        initView();
        initMenu();
    }


    /**
     * Row order is significant: the login check and the switch below both match on the list index,
     * so inserting a row would shift the action of every row after it.
     */
    private void initMenu() {
        String app_version = MyUtils.longVersionName(this);
        // For example, a version name of 1.2.3 is shown as v1.2.3 beside the update row.
        String versionMsg = "v" + app_version;
        List<MenuBean> menuBeans = new ArrayList<>();
        menuBeans.add(new MenuBean("检查更新", R.drawable.download_24, versionMsg));
        menuBeans.add(new MenuBean("好评鼓励", R.drawable.thumb_up_24));
        menuBeans.add(new MenuBean("意见反馈", R.drawable.feedback_24));
        menuBeans.add(new MenuBean("推荐用户得红包", R.drawable.monetization_24));
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new MenuListAdapter(this, R.layout.item_menu_list, menuBeans);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // requireNonNull makes a missing divider drawable fail here with a NullPointerException
        // instead of inside the decoration.
        itemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.divider_light)));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        // Position is the row's index in menuBeans: 0 update, 1 rating, 2 feedback, 3 referral.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // An empty default means a user who never logged in is treated the same as one
                // whose token was cleared.
                String token = SecurePreferencesUtil.getString(AboutAppActivity.this, "token","");
                // the referral entry requires a logged-in user
                if (StringUtils.isEmpty(token) && position >= 3) {
                    startActivity(new Intent(AboutAppActivity.this, LoginActivity.class));
                    return;
                }
                switch (position) {
                    case 0:
                        // Updating is handed to the app market page for this package name; no
                        // version comparison is done here.
                        MarketUtils.openAppMarket(AboutAppActivity.this, getPackageName());
                        break;
                    case 1:
                        showRatingDialog();
                        break;
                    case 2:
                        startActivity(new Intent(AboutAppActivity.this, FeedBackActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(AboutAppActivity.this, ReferralActivity.class));
                        break;
                }
            }
        });
    }

    /**
     * Builds a plain list dialog whose item index selects the outcome; it has no buttons, so
     * tapping outside or pressing back simply closes it.
     */
    private void showRatingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("喜欢“" + getString(R.string.app_name) + "”吗？");
        builder.setItems(new String[]{"写好评，鼓励一下", "不好用，去吐槽"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into the item array: 0 is the praise option and 1 the
                // complaint option.
                if (which == 0) {
                    MarketUtils.openAppMarket(AboutAppActivity.this, getPackageName());
                } else if (which == 1) {
                    MyUtils.startWebActivity(AboutAppActivity.this, "联系客服",
                            "https://www.app-site.example/app/service/service.html");
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void initView() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }
}
