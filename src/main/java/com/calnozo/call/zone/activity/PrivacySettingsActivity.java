/*
 * Builds the permissions and privacy settings screen as a vertical RecyclerView menu with four
 * fixed entries. A fifth, account-deletion entry is added when a non-empty "token" is stored in
 * secure preferences. Clicks are dispatched by list position: the permission manager receives a
 * fixed list of seven permissions, and two entries open web pages. The last two entries open the
 * consent-revocation and logout screens. initView and onClick do nothing, so all setup happens in
 * initMenu, which onCreate calls after the layout is set.
 */
package com.calnozo.call.zone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.hjq.permissions.permission.PermissionLists;
import com.calnozo.call.R;
import com.calnozo.call.mine.LogoutActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import test.liruimin.utils.activity.PermissionManagerActivity;
import test.liruimin.utils.adapter.MenuListAdapter;
import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.MenuBean;
import test.liruimin.utils.utils.MyUtils;
import test.liruimin.utils.utils.SecurePreferencesUtil;
import test.liruimin.utils.utils.StringUtils;

public class PrivacySettingsActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private MenuListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_settings);
        setTitle("权限与隐私设置",true);
        initView();
        initMenu();
    }

    @Override
    public void initView() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    /**
     * Returns the permissions that the permission manager displays. It is a raw ArrayList so it
     * can be handed to putParcelableArrayListExtra. The capacity of 8 only presizes the list,
     * which holds seven entries.
     */
    private static ArrayList getPermissionList() {
        ArrayList list = new ArrayList(8);
        list.add(PermissionLists.getReadContactsPermission());
        list.add(PermissionLists.getWriteContactsPermission());
        list.add(PermissionLists.getReadExternalStoragePermission());
        list.add(PermissionLists.getWriteExternalStoragePermission());
        list.add(PermissionLists.getCameraPermission());
        list.add(PermissionLists.getCallPhonePermission());
        list.add(PermissionLists.getReadCallLogPermission());
        return list;
    }

    private void initMenu() {
        // The insertion order fixes the positions used by the click switch below. If entries are
        // added, removed or reordered, the case numbers must be changed to match, or clicks will
        // open the wrong screen.
        List<MenuBean> menuList=new ArrayList<>();
        menuList.add(new MenuBean("权限管理",R.drawable.mobile_24));
        menuList.add(new MenuBean("用户协议",R.drawable.text_24));
        menuList.add(new MenuBean("隐私政策",R.drawable.text_24));
        menuList.add(new MenuBean("撤回隐私政策同意",R.drawable.restore_24));
        // Account deletion is only offered to a logged-in user
        String token = SecurePreferencesUtil.getString(PrivacySettingsActivity.this, "token", "");
        // When the token is empty the menu holds only four items, so position 4 can never be
        // clicked and case 4 is never reached.
        if (!StringUtils.isEmpty(token)){
            menuList.add(new MenuBean("注销账号",R.drawable.restore_24));
        }

        recyclerView = findViewById(R.id.recyclerView);
        adapter = new MenuListAdapter(this, R.layout.item_menu_list, menuList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // requireNonNull fails immediately if the divider drawable cannot be loaded, instead of
        // passing null on to setDrawable.
        divider.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(PrivacySettingsActivity.this, R.drawable.divider_light)));
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The positions are 0 permissions, 1 user agreement, 2 privacy policy, 3 consent
                // revocation and 4 account deletion. Any other position falls through without any
                // action.
                switch (position){
                    case 0:
                        Intent intent = new Intent(PrivacySettingsActivity.this, PermissionManagerActivity.class);
                        // The permission manager reads its list from the "permissions_list" extra,
                        // so this key must match on both sides.
                        intent.putParcelableArrayListExtra("permissions_list", getPermissionList());
                        startActivity(intent);
                        break;
                    case 1:
                        // The two agreement entries differ only in the title and the page URL
                        // passed to MyUtils.startWebActivity.
                        MyUtils.startWebActivity(PrivacySettingsActivity.this,"用户协议", "https://www.app-vendor.example/app/userAgreement/call.html");
                        break;
                    case 2:
                        MyUtils.startWebActivity(PrivacySettingsActivity.this,"隐私政策","https://www.app-vendor.example/app/privacyPolicy/call.html");
                        break;
                    case 3:
                        startActivity(new Intent(PrivacySettingsActivity.this,PrivacyPolicyRevokeActivity.class));
                        break;
                    case 4:
                        startActivity(new Intent(PrivacySettingsActivity.this,LogoutActivity.class));
                        break;

                }
            }
        });
    }
}
