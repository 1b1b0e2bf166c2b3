/*
 * Shows the profile tab: a header with avatar, name, phone or login type and expiry date, a fixed
 * menu list, and a toolbar logout item. refreshUserInfo builds the header from the saved "token"
 * preference and the user held by MyApplication. It runs when the fragment becomes visible and
 * when an EventBus "login" or "logout" message arrives. Logging out clears user data and posts a
 * sticky "logout" message, which this fragment's own subscriber receives. The root view is
 * inflated once and kept, and EventBus registration happens on that first inflation and ends in
 * onDestroy.
 */
package com.calnozo.call.zone;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calnozo.call.R;
import com.calnozo.call.app.MyApplication;
import com.calnozo.call.mine.AboutAppActivity;
import com.calnozo.call.ui.ChangePersonalDetailsActivity;
import com.calnozo.call.mine.LoginActivity;
import com.calnozo.call.mine.OrderActivity;
import com.calnozo.call.mine.PayActivity;
import com.calnozo.call.mine.User;
import com.calnozo.call.zone.activity.PrivacySettingsActivity;
import com.calnozo.call.zone.backup.DataManageActivity;
import com.calnozo.call.zone.cursor.FAQActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import test.liruimin.utils.adapter.MenuListAdapter;
import test.liruimin.utils.base.BaseFragment;
import test.liruimin.utils.bean.EventBusMsgBean;
import test.liruimin.utils.bean.MenuBean;
import test.liruimin.utils.utils.GlideUtil;
import test.liruimin.utils.utils.MyUtils;
import test.liruimin.utils.utils.SecurePreferencesUtil;
import test.liruimin.utils.utils.StringUtils;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    /**
     * refreshUserInfo calls setVisible on this item, so initToolbar must have assigned it before
     * the first refresh.
     */
    private MenuItem exit;
    private TextView tv_username,tv_date,tv_phone;
    private ImageView iv_head;
    private LinearLayout ll_login;
    private Toolbar toolbar;
    private MenuListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Entry order matters: the click switch maps positions 0 to 6 to these entries in the order
     * initMenuList adds them.
     */
    private List<MenuBean> menus=new ArrayList<>();

    @Override
    protected void onVisible() {
        super.onVisible();
        // Re-read on each visibility so login or profile changes made on other screens show up.
        refreshUserInfo();
    }
    // 刷新用户信息（登录状态及信息）
    private void refreshUserInfo() {
        // An empty token gives the logged-out header, and so does a token without a user object in
        // MyApplication; only both together show the user's details.
        String tokenInfo = SecurePreferencesUtil.getString(getActivity(), "token", "");
        if (StringUtils.isEmpty(tokenInfo)) {// 未登录
            // Glide is not used when the activity is gone or finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                GlideUtil.setImage(getActivity(), R.drawable.ic_head_default, iv_head,R.drawable. ic_head_default);
            }
            tv_username.setText("未登录");
            tv_phone.setText("Hi,欢迎您");
            tv_date.setVisibility(View.GONE);
            //隐藏退出按钮
            exit.setVisible(false);
        }else {
            User user = MyApplication.getInstance().getUser();
            if (user!=null){
                String avatar = user.getAvatar();//头像地址
                String sex = user.getSex();//性别，"1"或"男"为男
                String mobile = user.getMobileNumber();//手机
                String nickName = user.getNickName();//昵称
                String expirationDate = user.getExpirationDate();//过期时间
                String loginType = user.getLoginType();//登录类型
                //退出按钮
                exit.setVisible(true);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    //判断头像是否为空
                    if (StringUtils.isEmpty(avatar)){
                        //判断性别
                        if ("1".equals(sex) || "男".equals(sex)){
                            GlideUtil.setRoundImage2(getActivity(),R.drawable.head_men,iv_head, 40, R.drawable.head_men);
                        }else {
                            GlideUtil.setRoundImage2(getActivity(),R.drawable.head_women,iv_head, 40,R.drawable. head_women);
                        }
                    }else {
                        // A non-empty avatar URL loads with corner value 40 and falls back to the
                        // generic default head.
                        GlideUtil.setRoundImage2(getActivity(),avatar,iv_head, 40,R.drawable. ic_head_default);
                    }
                }
                tv_username.setText(nickName);
                //判断手机
                if (!StringUtils.isEmpty(mobile)){
                    // A phone number is shown masked by phoneMask; without one, the "weChat" and
                    // "qq" login types get a label instead.
                    tv_phone.setText(StringUtils.phoneMask(mobile));
                }else {//其他登录
                    if (loginType.equals("weChat")){
                        tv_phone.setText("微信用户");
                    }else if (loginType.equals("qq")){
                        tv_phone.setText("QQ用户");
                    }
                }

                // The expiry line is shown only when the user has a non-empty expiration date.
                if (!StringUtils.isEmpty(expirationDate)){
                    tv_date.setText("有效期至"+expirationDate);
                    tv_date.setVisibility(View.VISIBLE);
                }

            }else {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    GlideUtil.setImage(getActivity(), R.drawable.ic_head_default, iv_head,R.drawable.  ic_head_default);
                }
                tv_username.setText("未登录");
                tv_phone.setText("Hi,欢迎您");
                tv_date.setVisibility(View.GONE);
                //隐藏退出按钮
                exit.setVisible(false);
            }
        }
    }
    /**
     * @content 初始化菜单列表
     * */
    private void initMenuList() {
        // The "v" prefix plus the version name appears as the extra text of the "关于APP" row.
        String version = "v" + MyUtils.longVersionName(getActivity());
        // ---------- 功能模块数据 ----------
        menus.add(new MenuBean("会员中心",R.drawable.shopping_bag_24));
        menus.add(new MenuBean("我的订单",R.drawable.list_24));
        menus.add(new MenuBean("数据备份",R.drawable.backup_24));
        menus.add(new MenuBean("常见问题",R.drawable.help_24));
        menus.add(new MenuBean("联系客服",R.drawable.email_24));
        menus.add(new MenuBean("权限与隐私",R.drawable.verified_user_24));

        // ---------- 系统信息模块 ----------
        menus.add(new MenuBean("关于APP",R.drawable.apps_24, version));
        // The adapter is given the same menus list that was just filled.
        adapter = new MenuListAdapter(getActivity(), R.layout.item_menu_list, menus);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Turns off nested scrolling for this list.
        recyclerView.setNestedScrollingEnabled(false);
        // 创建DividerItemDecoration对象
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL);

        // 设置分隔线
        Drawable divider = ContextCompat.getDrawable(requireActivity(), R.drawable.divider_light);
        Objects.requireNonNull(divider);
        dividerItemDecoration.setDrawable(divider);
        recyclerView.addItemDecoration(dividerItemDecoration);
        // 设置适配器
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // 会员中心和我的订单需要登录
                if (!isUserLoggedIn() && position <= 1) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                switch (position){
                    case 0:
                        //支付页面
                        startActivity(new Intent(getActivity(), PayActivity.class));
                        break;
                    case 1:
                        //我的订单
                        startActivity(new Intent(getActivity(), OrderActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(getActivity(), DataManageActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(getActivity(), FAQActivity.class));
                        break;
                    case 4:
                        // The service page opens in the app's web screen with "联系客服" as its title.
                        MyUtils.startWebActivity(getActivity(), "联系客服", "https://www.support-center.example/app/service/service.html");
                        break;
                    case 5:
                        startActivity(new Intent(getActivity(), PrivacySettingsActivity.class));
                        break;
                    case 6:
                        startActivity(new Intent(getActivity(), AboutAppActivity.class));
                        break;
                    default:
                        break;
                }
            }
        });


    }
    /**
     * @content 判断用户是否已登录
     * */
    private boolean isUserLoggedIn() {
        // All three must hold: an attached activity, a non-empty token and a non-null user; the
        // token alone is not enough.
        if (getActivity() == null) return false;

        String tokenInfo = SecurePreferencesUtil.getString(getActivity(), "token", "");
        if (StringUtils.isEmpty(tokenInfo)) {
            return false;
        }

        return MyApplication.getInstance().getUser() != null;
    }

    /**
     * @content 配置Toolbar菜单
    * */
    private void initToolbar() {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Inflates the exit menu and keeps the action_exit item so refreshUserInfo can show or
        // hide it.
        toolbar.inflateMenu(R.menu.exit);
        Menu menu = toolbar.getMenu();
        exit = menu.findItem(R.id.action_exit);
        // 设置菜单点击监听
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_exit)
                    showLogoutDialog();
                // Every item click is reported as handled; only action_exit does anything.
                return true;
            }
        });
    }
    /**
     * @content 显示退出登录对话框
     */
    private void showLogoutDialog() {
        // Confirming clears the stored user data first, then posts a sticky "logout" message with
        // 0, so this fragment's subscriber refreshes the header and shows a toast. EventBus also
        // keeps the message for sticky subscribers that register later.
        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setMessage("确定要退出登录吗？")
                .setPositiveButton("确定退出", (dialogInterface, which) -> {
                    // 清除保存的数据
                    MyApplication.getInstance().clearUserData();

                    // 通过事件总线通知界面更新
                    EventBus.getDefault().postSticky(new EventBusMsgBean("logout", 0));

                    // 关闭对话框
                    dialogInterface.dismiss();
                })
                .setNegativeButton("取消", (dialogInterface, which) -> {
                    // 关闭对话框
                    dialogInterface.dismiss();
                })
                .create();

        dialog.show();

    }
    //初始化页面
    public void initLoginViews(){
        // The header views must be bound before refreshUserInfo writes to them; a tap on the login
        // area is handled in onClick.
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        iv_head = (ImageView) view.findViewById(R.id.iv_head);
        ll_login = (LinearLayout) view.findViewById(R.id.ll_login);
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        ll_login.setOnClickListener(this);
    }

    //点击事件
    @Override
    public void onClick(View v) {
        // Uses the same login test as the menu: logged in opens personal details, otherwise the
        // login screen.
        if (v.getId() == R.id.ll_login) {
            // 已登录进入个人资料页，否则进入登录页
            if (isUserLoggedIn()) {
                startActivity(new Intent(getActivity(), ChangePersonalDetailsActivity.class));
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration sits inside the first-inflation branch so the fragment registers once,
        // matching the single unregister in onDestroy; EventBus rejects a second registration of
        // the same subscriber.
        if (view==null){
            //注册EventBus
            EventBus.getDefault().register(this);
            view = inflater.inflate(R.layout.fragment_mine, container, false);
            initLoginViews();
            // 初始化Toolbar菜单
            initToolbar();
            // 初始化菜单列表
            initMenuList();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because the handler updates views; message types other than
     * "login" and "logout" are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMsgBean msg) {
        if (msg.getType().equals("login")){

            // 监听登录事件
            refreshUserInfo();

        }else if (msg.getType().equals("logout")) {// 监听退出事件
            refreshUserInfo();
            // 显示提示信息
            toast("已退出账号");
        }
    }
}
