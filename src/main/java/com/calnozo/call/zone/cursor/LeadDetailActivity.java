/*
 * Shows the contacts of one lead, chosen by the "leadId" intent extra, split into three
 * call-status tabs with an optional tag filter per status, and dials through them one after
 * another. Database work runs through databaseHelper.execute off the main thread and hands results
 * back with runOnUiThread. queryContactsByStatus and queryLead assign contacts and lead on the
 * worker thread before posting the UI update. A call goes from startCalling through the
 * duplicate-call check to dialNumber, then waits for a sticky "callEnd" event from the phone-state
 * service. showNextCallDialog then counts down, removes the dialed row and calls startCalling
 * again at the same index. A support action mode adds checkboxes for batch delete, import into the
 * address book and re-tagging, and a bottom control exports contacts by status or tag to a file.
 */
package com.calnozo.call.zone.cursor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.calnozo.call.R;
import com.calnozo.call.app.MyApplication;
import com.calnozo.call.app.PrefsUtils;
import com.calnozo.call.mine.LoginActivity;
import com.calnozo.call.mine.PayActivity;
import com.calnozo.call.mine.User;
import com.calnozo.call.zone.activity.CallTagDialog;
import com.calnozo.call.zone.adapter.CallTagAdapter;
import com.calnozo.call.zone.adapter.ContactAdapter;
import com.calnozo.call.zone.bean.CallLogInfo;
import com.calnozo.call.zone.dialog.CallIntervalDialog;
import com.calnozo.call.zone.dialog.CountdownDialog;
import com.calnozo.call.zone.room.DatabaseHelper;
import com.calnozo.call.zone.room.entity.CallTag;
import com.calnozo.call.zone.room.entity.Contact;
import com.calnozo.call.zone.room.entity.Lead;
import com.calnozo.call.zone.room.entity.Prefix;
import com.calnozo.call.zone.service.PhoneStateListenerService;
import com.calnozo.call.zone.sync.ContactImporter;
import com.calnozo.call.zone.utils.ExcelUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import telephony.CallLogQuery;
import telephony.SimCardHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.EventBusMsgBean;
import test.liruimin.utils.permission.PermissionInterceptor;
import test.liruimin.utils.utils.FileUtils;
import test.liruimin.utils.utils.MyUtils;
import test.liruimin.utils.utils.StringUtils;
import test.liruimin.utils.utils.TimeUtils;
import test.liruimin.utils.utils.UIUtil;
import test.liruimin.utils.view.CustomView;

/**
 * 线索详情页 - 显示某个线索下的所有联系人
 */
public class LeadDetailActivity extends BaseActivity {
    private ContactAdapter adapter;// 联系人列表适配器
    /**
     * Package-private, like rvTags, because TagRefreshRunnable refreshes it from outside this
     * class.
     */
    CallTagAdapter tagAdapter;// 标签列表适配器
    private TabLayout tabLayout; // 状态标签布局
    private RecyclerView recyclerView; // 联系人列表

    /**
     * Replaced as a whole by queryContactsByStatus; removeCalledContact and deleteContact remove
     * from it by index and then notify the adapter at that same index, so list order and row order
     * must stay in step.
     */
    private List<Contact> contacts;// 当前显示的联系人列表
    /**
     * Created once in initView and passed to CallTagAdapter; afterwards it is only cleared and
     * refilled, never reassigned.
     */
    private List<CallTag> tags;// 当前显示的标签列表

    RecyclerView rvTags; // 标签列表
    private DatabaseHelper databaseHelper;
    /**
     * Read from the "leadId" extra; -1 marks a missing extra, and onCreate then finishes at once.
     */
    private long leadId;
    private Lead lead;
    /**
     * Position of the selected tab, which is also the status code queried: 0 uncalled, 1
     * unconnected, 2 connected.
     */
    private int currentStatus = 0;
    /**
     * Reset to 0 on every tab change, set by onTagClick, and read by queryContactsByStatus and
     * queryTags.
     */
    private long selectedTagId = 0; // 0表示"全部"

    // 拨打电话相关参数
    private String duplicatesDay = "1";// 重复拨打检测天数
    /**
     * Set by startCalling; after a call, removeCalledContact deletes the row at this index, so the
     * next contact moves into the same index and startCalling(currentCallIndex) dials it without
     * incrementing.
     */
    private int currentCallIndex = 0; // 当前拨打的联系人索引
    /**
     * True from a successful dialNumber until showNextCallDialog starts the countdown; while true,
     * list taps and the FAB start nothing, and a "callEnd" event is acted on only while it is
     * true.
     */
    private boolean isCalling = false; // 是否正在拨打中
    /**
     * Contact being dialed: set in startCalling and dialNumber, cleared when the countdown dialog
     * closes; showNextCallDialog only logs when it is null.
     */
    private Contact contact;

    // 线索前缀
    private List<Prefix> prefixes = new ArrayList<>();

    // SIM相关
    private int simSelection = 0;//当前的通话卡
    /**
     * Read again from MyApplication each time the address-book import is confirmed.
     */
    private User user; // 用户信息

    //批量选择删除
    private ActionModeCallback actionModeCallback;
    /**
     * Non-null while batch selection mode is active; onDestroyActionMode sets it back to null, and
     * callers test it to know whether the selection UI must be updated.
     */
    private ActionMode actionMode;

    // 开始通话权限
    private void startCalling(int startIndex) {
        // All three phone permissions must be granted; otherwise they are requested and this call
        // ends, so the user starts dialing again after granting.
        IPermission[] permissions = new IPermission[]{PermissionLists.getCallPhonePermission(), PermissionLists.getReadPhoneStatePermission(), PermissionLists.getReadCallLogPermission()};
        if (!XXPermissions.isGrantedPermissions(this, permissions)) {
            requestPermissions(permissions);
            return;
        }

        // 检查是否有联系人
        if (contacts == null || contacts.isEmpty()) {
            Toast.makeText(this, "没有可拨打的联系人", Toast.LENGTH_SHORT).show();
            return;
        }

        // Stored before the bounds check so removeCalledContact and the next startCalling both
        // work from the index that was actually tried.
        currentCallIndex = startIndex;

        // 检查是否还有联系人需要拨打
        if (currentCallIndex >= contacts.size()) {
            // Reached when continuing past the last remaining row, e.g. three contacts left and
            // startIndex 3.
            Toast.makeText(this, "拨打完成结束", Toast.LENGTH_SHORT).show();
            return;
        }

        // 获取当前要拨打的联系人
        contact = contacts.get(currentCallIndex);
        // May prepend a prefix, and also stores the number to dial back on the contact through
        // setPrefix.
        String number = getDialNumber(contact);
        // An empty number stops here with no message and without dialing.
        if (StringUtils.isEmpty(number)) {
            return;
        }

        // 判断清楚哪个距离现在的时间要的够（比如设置15天，而现在的通话记录是10天前，就不弹窗）
        if (!StringUtils.isEmpty(duplicatesDay) && Integer.parseInt(duplicatesDay) > 0) {
            // Looks for a call to this number within the last duplicatesDay days, e.g. "15"
            // searches 15 days back; duplicatesDay must hold an integer string, and "0" or an
            // empty value skips the check.
            CallLogInfo callLogInfo = CallLogQuery.findRecentCall(this, number, Integer.parseInt(duplicatesDay));
            if (callLogInfo != null) {
                // 说明多少天内，拨打过额
                showDuplicateCallWarning(contact, callLogInfo, number);
                // From here the warning dialog, not this method, decides whether the number is
                // dialed.
                return;
            }
        }
        // isCalling is set only inside dialNumber, and only when the chosen SIM slot is ready.
        dialNumber(contact, number);
    }

    // 重复拨打警告对话框
    private void showDuplicateCallWarning(Contact contact, CallLogInfo callLogInfo, String number) {
        // Closing the dialog leaves isCalling false, so the sequence stops until the user taps
        // again; "dial again" dials the same, possibly prefixed, number.
        new AlertDialog.Builder(this)
                .setTitle("重复拨打提醒")
                .setMessage(callLogInfo.getNumber() + "\n" + "通话于：" + TimeUtils.getFriendlyTimeSpanByNow(callLogInfo.getDate()) + "\n" + "通话时长：" + callLogInfo.getDuration() + "s")
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("再次拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialNumber(contact, number);
                    }
                })
                .create().show();
    }

    /**
     * 从数据库加载联系人数量统计
     */
    private void refreshCountsAsync() {
        // Called after loads, deletes and finished calls so the tab titles follow the stored data.
        databaseHelper.execute(this::loadContactCounts);
    }

    /**
     * 处理数据库查询结果 查询所有状态的联系人数量
     */
    private void loadContactCounts() {
        // Three separate counts on the worker thread, kept in effectively-final locals so the
        // posted lambda can use them.
        int uncalledCount = databaseHelper.getDatabase().contactDao().getUncalledCount(leadId);
        int unconnectedCount = databaseHelper.getDatabase().contactDao().getUnconnectedCount(leadId);
        int connectedCount = databaseHelper.getDatabase().contactDao().getConnectedCount(leadId);
        runOnUiThread(() -> updateTabCounts(uncalledCount, unconnectedCount, connectedCount));
    }

    /**
     * 更新tabLayout上的数字
     *
     * @param uncalledCount    未拨打
     * @param unconnectedCount 未接通
     * @param connectedCount   已接通
     */
    private void updateTabCounts(int uncalledCount, int unconnectedCount, int connectedCount) {
        // Tab positions 0 to 2 must match the status codes; requireNonNull fails at once if a tab
        // has not been added.
        Objects.requireNonNull(tabLayout.getTabAt(0)).setText("未拨打(" + uncalledCount + ")");
        Objects.requireNonNull(tabLayout.getTabAt(1)).setText("未接通(" + unconnectedCount + ")");
        Objects.requireNonNull(tabLayout.getTabAt(2)).setText("已接通(" + connectedCount + ")");
        Log.e("test", "更新tabLayout上的数字");
    }

    /**
     * 加载指定状态的联系人
     *
     * @param status 状态
     */
    private void loadContactsByStatus(int status) {
        // Selections are cleared before the list is replaced so none carry over to the new rows.
        adapter.clearSelections();
        databaseHelper.execute(() -> queryContactsByStatus(status));
    }

    /**
     * 重新加载线索名称，刷新列表
     */
    private void reloadLead() {
        // Reloading the lead also reloads the tags and contacts of the current tab through
        // applyLeadTitle, which is why batch operations call this to refresh the whole screen.
        databaseHelper.execute(this::queryLead);
    }

    /**
     * 加载标签
     *
     * @param status 状态
     */
    private void loadTags(int status) {
        // Status 0 has no tag filter, so the tag row is emptied and hidden instead of queried.
        if (status == 0) {
            tags.clear();
            tagAdapter.notifyDataSetChanged();
            rvTags.setVisibility(View.GONE);
            return;
        }
        // For statuses 1 and 2, queryTags rebuilds the row with an "all" entry first.
        databaseHelper.execute(() -> queryTags(status));
    }

    /**
     * 加载联系人
     *
     * @param status 拨打状态
     */
    private void queryContactsByStatus(int status) {
        // 全部
        if (this.selectedTagId == 0) {
            // selectedTagId 0 means no tag filter; any other value narrows the list to that tag
            // within the status.
            contacts = databaseHelper.getDatabase().contactDao().getContactsByLeadIdAndStatus(leadId, status);
        } else {
            contacts = databaseHelper.getDatabase().contactDao().getContactsByLeadIdAndStatusAndTagId(leadId, status, selectedTagId);
        }
        // contacts was assigned on the worker thread; the adapter receives it only on the UI
        // thread.
        runOnUiThread(this::updateContactAdapter);
    }

    /**
     * 拨打联系人-权限
     *
     * @param index 位置
     */
    private void callContactAt(int index) {
        // When checkVipOrRedirect returns false, dialing does not start.
        if (!MyApplication.getInstance().checkVipOrRedirect(this)) {
            return;
        }
        startCalling(index);
    }

    /**
     * 移除刚拨打过的联系人
     */
    private void removeCalledContact() {
        // Skips the removal when the list has changed since dialing, e.g. a reload left fewer rows
        // than currentCallIndex.
        if (this.contacts == null || this.contacts.isEmpty() || currentCallIndex >= this.contacts.size()) {
            return;
        }
        // currentCallIndex is an int, so this is List.remove(int) by position; the row at that
        // index is taken to be the contact just dialed.
        this.contacts.remove(currentCallIndex);
        Log.e("test", "移除刚刚拨打过的联系人" + currentCallIndex);
        this.adapter.notifyItemRemoved(currentCallIndex);
        // When this empties the list, a following startCalling stops at its empty-list check.
        if (this.contacts.isEmpty()) {
            Toast.makeText(this, "所有联系人已拨打完成", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies the select-all checkbox state to every row through the adapter, then refreshes the
     * title and checkbox.
     */
    private void selectAllContacts(boolean checked) {
        int selectedItemCount = adapter.getSelectedItemCount();
        int itemCount = contacts.size();
        adapter.selectAll(checked);
        updateSelectionUi();
    }

    /**
     * Select-all checkbox inside the action mode menu; onCreateActionMode assigns it, so it exists
     * only after selection mode has started.
     */
    private CheckBox checkBox;

    /**
     * 显示长按列表的对话框
     */
    private void showContactActions(final int position) {
        // Items 0 to 4 of the action_type array map to the cases below; position is captured when
        // the menu opens and refers to the list as it was then.
        new AlertDialog.Builder(this)
                .setItems(getResources().getStringArray(R.array.action_type), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0://复制号码
                                MyUtils.copyText(LeadDetailActivity.this, contacts.get(position).getPhone());
                                break;
                            case 1://好友添加（复制到剪切板并打开微信）
                                // The number is copied first so it can be pasted in the app opened
                                // next.
                                MyUtils.copyText(LeadDetailActivity.this, contacts.get(position).getPhone());
                                MyUtils.startWeChatApp(LeadDetailActivity.this);
                                break;
                            case 2://联系人详情的tab
                                Intent intent = new Intent(LeadDetailActivity.this, ContactDetailActivity.class);
                                intent.putExtra("contactId", contacts.get(position).getId());
                                startActivity(intent);
                                break;
                            case 3://删除当前联系人
                                confirmDeleteContact(position);
                                break;
                            case 4://批量选择
                                // Starts selection mode if needed and marks this row as the first
                                // selection.
                                toggleItemSelection(position);
                                break;
                        }
                    }
                }).create().show();
    }

    private void confirmDeleteContact(final int position) {
        new AlertDialog.Builder(this)
                .setMessage("确定要删除吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The contact is read on the UI thread before the database work; the
                        // position goes along so the row can be removed after a successful delete.
                        Contact contact = contacts.get(position);
                        databaseHelper.execute(() -> deleteContact(contact, position));
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void deleteContact(Contact contact, int position) {
        // The result is checked for > 0 before the list changes; with 0 nothing on screen changes.
        int result = databaseHelper.getDatabase().contactDao().delete(contact);
        runOnUiThread(() -> {
            if (result > 0) {
                toast("删除成功");
                // Removal is by the position captured when the dialog opened.
                contacts.remove(position);
                adapter.notifyItemRemoved(position);
                // Selections are keyed by position, so they no longer match the shortened list.
                if (actionMode != null) {
                    adapter.clearSelections();
                    updateSelectionUi();
                }
                // Counts are refreshed separately because this path does not reload the list.
                refreshCountsAsync();
            }
        });
    }

    /**
     * 切换联系人选中状态
     */
    private void toggleItemSelection(int position) {
        // In selection mode a tap only toggles; this also lets the long-press menu start the mode.
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        adapter.toggleSelection(position);
        updateSelectionUi();
    }

    /**
     * 开启联系人选中模式
     */
    private void startActionMode() {
        // Opened from the edit menu item with nothing selected, so the title first shows a count
        // of 0.
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        updateSelectionUi();
    }

    /**
     * 确认删除选中的联系人
     */
    private void confirmDeleteSelected() {
        new AlertDialog.Builder(this)
                .setMessage("确定要删除吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selection is read when the user confirms and handed to the worker as
                        // a list.
                        List<Contact> selectedItems = adapter.getSelectedItems();
                        databaseHelper.execute(() -> deleteSelectedContacts(selectedItems));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 删除选中的联系人
     *
     * @param selectedItems 选中的联系人
     */
    private void deleteSelectedContacts(List<Contact> selectedItems) {
        // One DAO call removes all selected contacts.
        databaseHelper.getDatabase().contactDao().deleteAll(selectedItems);
        runOnUiThread(() -> {
            // Selection mode stays open after a batch delete; only the selections are cleared.
            if (actionMode != null) {
                adapter.clearSelections();
                updateSelectionUi();
            }
            toast("删除成功");
            // Unlike the single delete, rows are not removed by position; reloadLead queries
            // contacts, tags and counts again.
            reloadLead();
        });
    }

    /**
     * Needs actionMode and checkBox to be set; callers test actionMode first, except
     * toggleItemSelection and startActionMode, which create it just before.
     */
    private void updateSelectionUi() {
        int selectedItemCount = adapter.getSelectedItemCount();
        // The title carries the count, e.g. three selected rows give "选中（3）".
        actionMode.setTitle("选中（" + selectedItemCount + "）");
        actionMode.invalidate();

        // The select-all box is ticked only when every row is selected: 5 of 5 ticks it, 4 of 5 or
        // 0 clears it.
        if (selectedItemCount == 0) {
            checkBox.setChecked(false);
        } else if (selectedItemCount == contacts.size()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }

    /**
     * Requests through XXPermissions with PermissionInterceptor; the callback does not resume the
     * action that asked, so callers return and the user repeats it after granting.
     */
    private void requestPermissions(IPermission[] permissions) {
        XXPermissions.with(this).permissions(permissions).interceptor(new PermissionInterceptor())
                .request(new OnPermissionCallback() {
                    @Override
                    public void onResult(List<IPermission> grantedList, List<IPermission> deniedList) {
                        grantedList.contains(PermissionLists.getWriteExternalStoragePermission());
                    }
                });
    }


    //显示详情和编辑状态条-----------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead_detail);
        // Registered before the leadId check, so an early finish still reaches onDestroy, which
        // unregisters; because the subscriber is sticky, a pending EventBusMsgBean is delivered to
        // messageEventBus on registration.
        EventBus.getDefault().register(this);

        // 初始化
        leadId = getIntent().getLongExtra("leadId", -1);
        // The screen cannot work without a lead, so a missing extra ends it here.
        if (leadId == -1) {
            finish();
            return;
        }
        databaseHelper = DatabaseHelper.getInstance(this);
        //初始化视图
        initView();
        // These loaders touch views or adapters created by initView, so they run after it;
        // reloadLead also triggers the first tag and contact load for tab 0.
        reloadLead();//重新加载线索名称，刷新列表
        refreshCountsAsync();//更新tabLayout上的数字
        // Until the prefixes arrive, the list is empty and numbers are dialed without a prefix.
        loadPrefixesAsync();//加载前缀
        loadSimSelection();//加载拨打通道
        loadCallSettings();//加载通话设置

        //开启service监听
        startPhoneStateService();

    }

    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        setTitle("线索详情", true);

        // Created here so toggleItemSelection and startActionMode can pass it to
        // startSupportActionMode.
        actionModeCallback = new ActionModeCallback();
        tabLayout = findViewById(R.id.tab_layout);
        recyclerView = findViewById(R.id.recycler_view);
        rvTags = findViewById(R.id.rv_tags);

        //联系人列表
        adapter = new ContactAdapter();
        adapter.setEmptyView(new CustomView(this, "暂无联系人"));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.divider_light)));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        //标签列表
        tags = new ArrayList<>();
        tagAdapter = new CallTagAdapter(R.layout.item_tag, tags);
        rvTags.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvTags.setAdapter(tagAdapter);
        // A tag tap filters the current tab's contacts again.
        tagAdapter.setOnItemClickListener((adapter, view, position) -> {
            onTagClick(adapter, view, position);
        });

        // Tabs are added in status order so a tab's position equals its status code, which
        // onTabSelected relies on.
        tabLayout.addTab(tabLayout.newTab().setText("未拨打(0)"));
        tabLayout.addTab(tabLayout.newTab().setText("未接通(0)"));
        tabLayout.addTab(tabLayout.newTab().setText("已接通(0)"));
        // The listener is attached after the tabs are added, so the automatic selection of the
        // first tab does not fire it; the first load comes from reloadLead, and reselecting a tab
        // reloads nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentStatus = tab.getPosition(); // 0:未拨打, 1:未接通, 2:已接通
                // Each status has its own tags (queryTags loads them by status), so a tag chosen
                // on another tab is dropped.
                selectedTagId = 0; // 重置所选的标签
                loadTags(currentStatus);// 加载对应的标签
                loadContactsByStatus(currentStatus);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        ll_sim = findViewById(R.id.ll_sim);
        ll_interval = findViewById(R.id.ll_interval);
        ll_export = findViewById(R.id.ll_export);
        ll_set = findViewById(R.id.ll_set);
        // Every control here routes to this activity's onClick, which switches on the view id.
        ll_sim.setOnClickListener(this);
        ll_interval.setOnClickListener(this);
        ll_export.setOnClickListener(this);
        ll_set.setOnClickListener(this);

        tv_sim = findViewById(R.id.tv_sim);
        tv_interval = findViewById(R.id.tv_interval);

        // 设置FAB点击事件
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);


        //下方底部导航栏删除、加入通讯录
        ll_bottom_bar = findViewById(R.id.ll_bottom_bar);
        // The bottom bar is shown and hidden by ActionModeCallback, so these three actions work on
        // the current selection.
        ll_delete = findViewById(R.id.ll_delete);
        ll_contact_book = findViewById(R.id.ll_contact_book);
        ll_reset = findViewById(R.id.ll_reset);
        ll_delete.setOnClickListener(this);
        ll_contact_book.setOnClickListener(this);
        ll_reset.setOnClickListener(this);


        adapter.setOnItemClickListener((adapter, view, position) -> {
            onContactClick(adapter, view, position);
        });
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                showContactActions(position);
                return false;
            }
        });
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the "more" icon inside a row opens the contact detail screen; other child
                // views are ignored.
                if (view.getId() == R.id.iv_more){
                    Intent intent = new Intent(LeadDetailActivity.this, ContactDetailActivity.class);
                    intent.putExtra("contactId", contacts.get(position).getId());
                    startActivity(intent);
                }
            }
        });
    }

    // 线索列表点击
    private void onContactClick(BaseQuickAdapter adapter, View view, int position) {
        // In selection mode a tap selects instead of dialing; while a call is in progress taps do
        // nothing.
        if (actionMode != null) {
            toggleItemSelection(position);
        } else if (!isCalling) {
            // 已拨打或未拨打，再次拨打，都可以
            callContactAt(position);
        }
    }

    //接收到service发来的信息
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void messageEventBus(EventBusMsgBean event) {
        // "callEnd" from the phone-state service starts the countdown only if this screen placed
        // the call; "setting" rereads the days used by the duplicate-call check.
        switch (event.getType()) {
            case "callEnd":
                Log.e("test", "activity收到service中发送来的通话结束信号，电话号是：" + event.getStringValue());
                Log.e("test", "isCalling:" + isCalling);
                if (isCalling) {
                    showNextCallDialog();
                }
                break;
            case "setting":
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                duplicatesDay = sp.getString("pref_key_call_log_duplicate_day", "1");
                break;
        }
        // The sticky copy is removed after handling so the same event is not delivered again on a
        // later registration, e.g. when this screen opens again.
        EventBus.getDefault().removeStickyEvent(event);
    }


    /**
     * 显示下一个拨号的窗口（通话结束后的处理）
     */
    private void showNextCallDialog() {
        // Interval in seconds: type 0 uses the fixed "call_interval" (default 10); otherwise a
        // random value in [min, max] inclusive, e.g. min 5 and max 30 gives 5 + nextInt(26), so 5
        // to 30.
        int callInterval = 10;
        if (PrefsUtils.getDefault().getInt("call_interval_type", 0) == 0) {
            // 标准
            callInterval = PrefsUtils.getDefault().getInt("call_interval", 10);
        } else {
            // 高级
            int callIntervalMin = PrefsUtils.getDefault().getInt("call_seek_bar_min", 5);
            int callIntervalMax = PrefsUtils.getDefault().getInt("call_seek_bar_max", 30);
            callInterval = callIntervalMin + new Random().nextInt((callIntervalMax - callIntervalMin) + 1);
        }

        // 有时候窗口已经奔溃了，关不掉
        if (isFinishing() || isDestroyed()) {
            // A dialog cannot be shown on a finishing or destroyed activity, so the event is only
            // logged.
            Log.e("test", "showNextDialog() isFinishing");
        } else if (contact != null) {
            // Cleared here, so a later "callEnd" is ignored until dialNumber sets it again.
            isCalling = false;
            // e.g. 10 seconds becomes 10000 ms for CountdownDialog.
            int delayMills = callInterval * 1000;// ms
            CountdownDialog countdownDialog = new CountdownDialog(this, contact, delayMills);
            countdownDialog.setCanceledOnTouchOutside(false);
            countdownDialog.setCancelable(false);
            countdownDialog.show();

            // Stretches the dialog to the first value of getScreenSize and centers it.
            WindowManager.LayoutParams attributes = countdownDialog.getWindow().getAttributes();
            attributes.width = UIUtil.getScreenSize(this)[0];
            countdownDialog.getWindow().setGravity(Gravity.CENTER);
            countdownDialog.getWindow().setAttributes(attributes);

            // On dismiss the dialed row leaves the list and the counts refresh whether or not
            // dialing goes on; continuing calls startCalling with the same index, e.g. after
            // dialing index 2 of 5, row 2 is removed and index 2 now holds the former row 3.
            countdownDialog.setCountdownDialogDismiss(continueCalling -> {
                removeCalledContact();
                refreshCountsAsync();
                this.contact = null;
                // 需要继续时拨打下一个号码
                if (continueCalling) {
                    startCalling(currentCallIndex);
                }
            });
        } else {
            Log.e("test", "showNextDialog() mobile=null");
        }
        Log.e("test", "showNextDialog()方法执行完毕");
    }


    /**
     * 加入系统通讯录
     */
    private void showAddToCallLogDialog() {
        // 确认添加到通讯录
        new AlertDialog.Builder(this).setTitle("提示").setMessage("确定选中的联系人添加到手机通讯录吗？").setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a token the user goes to login; with one, only users whose getIsVip() is
                // 1 import, others go to the payment screen.
                if (StringUtils.isEmpty(MyApplication.getInstance().getToken())) {
                    // 未登录，跳转到登录界面
                    startActivity(new Intent(LeadDetailActivity.this, LoginActivity.class));
                } else {
                    // 已登录 (read now: the user may have logged in since this screen opened)
                    user = MyApplication.getInstance().getUser();
                    if (user.getIsVip() == 1) {
                        List<Contact> selectedItems = adapter.getSelectedItems();
                        // Only the constructor is called; no reference to the importer is kept.
                        new ContactImporter(LeadDetailActivity.this, selectedItems);
                    } else {
                        startActivity(new Intent(LeadDetailActivity.this, PayActivity.class));
                    }
                }
            }
        }).create().show();
    }


    // 点击事件
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.fab:
                // The FAB starts from the first row of the current list and is ignored while a
                // call is in progress.
                if (isCalling) {
                    return;
                }
                callContactAt(0);
                break;
            case R.id.ll_set://通话设置
                intent = new Intent(this, CallSettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_interval: // 间隔设置
                new CallIntervalDialog(this, tv_interval).show2();
                break;
            case R.id.ll_sim: // SIM卡选择
                showSimSelectDialog();
                break;
            case R.id.ll_export:
                // Export needs the write-storage permission; without it the request is made and
                // the user taps export again.
                IPermission[] permissions = new IPermission[]{PermissionLists.getWriteExternalStoragePermission()};
                if (!XXPermissions.isGrantedPermissions(getApplicationContext(), permissions)) {
                    requestPermissions(permissions);
                    return;
                }
                showExportOptions();
                break;
            // 底部导航
            case R.id.ll_delete: // 删除
                // Delete and re-tag read the adapter's selection at click time; an empty selection
                // only shows a toast.
                if (adapter.getSelectedItems().size() > 0) {
                    confirmDeleteSelected();
                } else {
                    toast("至少选择一个联系人");
                }
                break;
            case R.id.ll_contact_book: // 加入通讯录
                // Reuses the permissions local declared in the export case, which stays in scope
                // across the switch.
                permissions = new IPermission[]{PermissionLists.getWriteContactsPermission()};
                if (!XXPermissions.isGrantedPermissions(this, permissions)) {
                    requestPermissions(permissions);
                    return;
                }
                if (adapter.getSelectedItems().size() == 0) {
                    toast("您还没有勾选号码");
                    return;
                }
                showAddToCallLogDialog();
                break;
            case R.id.ll_reset: // 修改标签
                // The selection is read once here and used later inside the tag callback and the
                // worker.
                List<Contact> selectedItems = adapter.getSelectedItems();
                if (selectedItems.size() == 0) {
                    toast("您还没有勾选号码");
                    return;
                }
                CallTagDialog dialog = new CallTagDialog();
                // DialogFragment.show commits asynchronously, so the listener set right after is
                // in place before the user can choose.
                dialog.show(getSupportFragmentManager(), dialog.getTag());
                dialog.setListener(new CallTagDialog.OnTagSelectListener() {
                    @Override
                    public void onTagSelected(final int newStatus, final long tagId) {
                        databaseHelper.execute(() -> {
                            // 选择的联系人全部修改为当前状态+标签
                            for (int i = 0; i < selectedItems.size(); i++) {
                                Contact contact = selectedItems.get(i);
                                contact.setStatus(newStatus);
                                contact.setTagId(tagId);
                            }
                            // Each selected contact gets the new status and tag in memory first,
                            // then one updateAll writes them all.
                            databaseHelper.getDatabase().contactDao().updateAll(selectedItems);
                            runOnUiThread(() -> {
                                if (actionMode != null) {
                                    adapter.clearSelections();
                                    // Finishing the action mode also runs onDestroyActionMode,
                                    // which hides the bottom bar and the checkboxes.
                                    actionMode.finish();
                                }
                                toast("修改标签完成");
                                // Contacts whose status changed belong to another tab now, so the
                                // whole screen is reloaded.
                                reloadLead();
                            });
                        });
                    }
                });
                break;
        }
    }

    private LinearLayout ll_sim; //选择sim卡
    private LinearLayout ll_interval; //拨打间隔
    private LinearLayout ll_export; //导出
    private LinearLayout ll_set;    //设置
    /**
     * Labels for the current SIM choice and call interval, written by loadSimSelection,
     * setSimSelection and loadCallSettings.
     */
    private TextView tv_sim, tv_interval;
    private LinearLayout ll_bottom_bar;
    private LinearLayout ll_delete;
    private LinearLayout ll_contact_book;
    private LinearLayout ll_reset;
    private FloatingActionButton fab;


    /**
     * 设置SIM卡选择
     *
     * @param simSelection 卡选择
     */
    private void setSimSelection(int simSelection) {
        // Updates the value dialNumber reads and persists it under the key loadSimSelection reads.
        this.simSelection = simSelection;
        PrefsUtils.getDefault().putInt2("pref_key_sim_selection", simSelection);
        // 更新UI显示
        tv_sim.setText(SimCardHelper.getSimLabel(simSelection));
        Toast.makeText(this, "切换成功", Toast.LENGTH_SHORT).show();
    }

    // SIM选择菜单，弹出两张卡或者双卡轮流
    private void showSimSelectDialog() {
        // The item index is the simSelection value: 0 and 1 are slots, 2 alternates.
        String[] items = new String[]{"卡1", "卡2", "双卡轮流"};
        new AlertDialog.Builder(this)
                .setTitle("选择拨号卡")
                .setItems(items, (dialog, which) -> onSimCardChosen(dialog, which))
                .show();
    }

    private void onSimCardChosen(DialogInterface dialog, int which) {
        // Alternating needs both slots 0 and 1 inserted; otherwise the previous choice stays.
        if (which == 2) {
            // 双卡轮流显示时候，判断是否都有插入sim
            if (!SimCardHelper.isSimInserted(LeadDetailActivity.this, 0) || !SimCardHelper.isSimInserted(LeadDetailActivity.this, 1)) {
                Toast.makeText(LeadDetailActivity.this, "请确保两张卡都已插入", Toast.LENGTH_SHORT).show();
                return;
            }
            setSimSelection(which);
            return;
        }
        if (SimCardHelper.isSimInserted(LeadDetailActivity.this, which)) {
            setSimSelection(which);
        } else {
            // which + 1 turns slot index 0 or 1 into card number 1 or 2 for the user.
            Toast.makeText(LeadDetailActivity.this, "请确保卡" + (which + 1) + "已插入", Toast.LENGTH_SHORT).show();
        }
    }

    // 导出选项菜单
    private void showExportOptions() {
        String[] options = new String[]{"按接通状态导出", "按标签导出"};
        new android.app.AlertDialog.Builder(this)
                .setItems(options, (dialog, which) -> onExportModeSelected(dialog, which))
                .create().show();
    }

    /**
     * Item 0 exports by status, any other item by tag.
     */
    private void onExportModeSelected(DialogInterface dialog, int which) {
        if (which == 0) { // 按接通状态导出
            showExportStatusDialog();
        } else { // 按标签导出
            startTagExport();
        }
        dialog.dismiss();
    }

    // 显示接通状态选择对话框
    private void showExportStatusDialog() {
        String[] statusArray = new String[]{"未拨打", "未接通", "已接通"};
        // Status codes in label order, so selectedStatus[i] maps to statusIds[i].
        Long[] statusIds = new Long[]{0L, 1L, 2L};
        // The platform AlertDialog writes the checked state into this array as boxes are ticked,
        // so the empty listener is enough and exportSelectedStatuses reads the array afterwards.
        boolean[] selectedStatus = new boolean[statusArray.length];
        for (int i = 0; i < statusArray.length; i++) {
            selectedStatus[i] = false;
        }

        new android.app.AlertDialog.Builder(this)
                .setTitle("请选择导出号码的状态")
                .setMultiChoiceItems(statusArray, selectedStatus, (dialog, which, isChecked) -> {
                })
                .setNegativeButton("取消", (dialog, which) -> {
                })
                .setPositiveButton("确定", (dialog, which) -> exportSelectedStatuses(selectedStatus, statusIds, statusArray, dialog, which))
                .create().show();
    }

    private void exportSelectedStatuses(boolean[] selectedStatus, Long[] statusIds, String[] statusArray, DialogInterface dialog, int which) {
        StringBuilder fileName = new StringBuilder();
        List<Long> selectedStatusList = new ArrayList<>();
        // e.g. ticking 未接通 and 已接通 gives ids [1, 2] and the file name suffix "_未接通_已接通".
        for (int i = 0; i < selectedStatus.length; i++) {// 转化为状态数组
            if (selectedStatus[i]) {
                selectedStatusList.add(statusIds[i]);
                fileName.append("_").append(statusArray[i]);
            }
        }
        if (!selectedStatusList.isEmpty()) {
            // Mode 0 makes exportContactsToFile query by status codes.
            exportContacts(0, selectedStatusList, "拨号多多导出" + fileName);// 0表示按接通状态
        } else {
            toast("请选择导出号码的状态");

        }
    }

    // 开始标签导出
    private void startTagExport() {
        databaseHelper.execute(() -> loadTagsForExport());
    }

    // 加载标签用于导出
    private void loadTagsForExport() {
        // Only statuses 1 and 2 are queried, matching loadTags, which shows no tag row for status
        // 0.
        List<CallTag> allTags = new ArrayList<>();
        // 查询未接通和已接通的标签
        allTags.addAll(databaseHelper.getDatabase().callTagDao().getTagsByStatus(1));
        allTags.addAll(databaseHelper.getDatabase().callTagDao().getTagsByStatus(2));
        runOnUiThread(() -> showTagExportDialog(allTags));
    }

    // 显示标签选择对话框
    private void showTagExportDialog(List<CallTag> tagList) {
        // Parallel arrays: index i of tagNames and checkedItems stands for tagList.get(i).
        String[] tagNames = new String[tagList.size()];
        boolean[] checkedItems = new boolean[tagList.size()];
        for (int i = 0; i < tagList.size(); i++) {
            tagNames[i] = tagList.get(i).getName();
            checkedItems[i] = false;
        }

        // As in the status dialog, checkedItems is updated by the dialog itself as boxes change.
        new AlertDialog.Builder(this).setTitle("请选择导出号码的标签").setMultiChoiceItems(tagNames, checkedItems, (dialog, which, isChecked) -> {
        }).setNegativeButton("取消", (dialog, which) -> {
        }).setPositiveButton("确定", (dialog, which) -> exportSelectedTags(checkedItems, tagList, dialog, which)).create().show();
    }

    private void exportSelectedTags(boolean[] checkedItems, List<CallTag> tagList, DialogInterface dialog, int which) {
        List<Long> selectedTagIds = new ArrayList<>();
        StringBuilder fileName = new StringBuilder();
        for (int i = 0; i < checkedItems.length; i++) {
            if (checkedItems[i]) {
                // Tag ids go to the query; names build the file name suffix, e.g. "_A_B" for tags
                // A and B.
                selectedTagIds.add(tagList.get(i).getId());
                fileName.append("_").append(tagList.get(i).getName());
            }
        }
        if (!selectedTagIds.isEmpty()) {
            // Mode 1 makes exportContactsToFile query by tag ids.
            exportContacts(1, selectedTagIds, "拨号多多导出" + fileName); // 1表示按标签导出
        } else {
            toast("请选择导出号码的标签");
        }
    }


    private void exportContacts(int exportMode, List<Long> statusIds, String fileName) {
        // NoExportDataRunnable or ExportDoneRunnable, when run on the UI thread, hides this
        // loading view.
        showLoading("正在查询并导出...");
        // 在新线程中处理数据库查询和Excel生成
        databaseHelper.execute(() -> exportContactsToFile(exportMode, statusIds, fileName));
    }

    /**
     * ids are status codes in mode 0 and tag ids in mode 1; any other mode leaves the list empty.
     */
    private void exportContactsToFile(int exportMode, List<Long> ids, String fileName) {
        List<Contact> allContacts = new ArrayList<>();
        if (exportMode == 0) { // 按接通状态导出
            // 获取所有选中状态的联系人
            List<Contact> contacts = databaseHelper.getDatabase().contactDao().getContactsByLeadIdAndStatuses(leadId, ids);
            allContacts.addAll(contacts);
        } else if (exportMode == 1) { // 按标签导出
            // 获取所有选中标签的联系人
            List<Contact> contacts = databaseHelper.getDatabase().contactDao().getContactsByLeadIdAndTagIds(leadId, ids);
            allContacts.addAll(contacts);

        }

        // Nothing to export: the UI thread hides the loading view and shows a toast.
        if (allContacts.isEmpty()) {
            runOnUiThread(new NoExportDataRunnable(LeadDetailActivity.this));
            return;
        }

        // 调用方法生成Excel
        String filePath = ExcelUtils.exportContacts(this, fileName, allContacts);

        // Only a non-null path posts the success dialog.
        if (filePath != null) {
            runOnUiThread(new ExportDoneRunnable(LeadDetailActivity.this, filePath));
        }
    }

    // 显示导出成功对话框
    final void showExportSuccess(final String filePath) {
        // Not cancelable, so the user must choose share or close; package-private because
        // ExportDoneRunnable calls it.
        new android.app.AlertDialog.Builder(this).setTitle("导出成功").setMessage("联系人已成功导出到：" + filePath).setCancelable(false).setPositiveButton("分享文件", (dialog, which) -> shareExportedFile(filePath, dialog, which)).setNegativeButton("关闭", (dialog, which) -> dismissDialog(dialog, which)).show();
    }

    private void shareExportedFile(String filePath, @SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
        FileUtils.shareFile(this, filePath, "com.calnozo.call");
    }

    private static void dismissDialog(DialogInterface dialog, @SuppressWarnings("unused") int which) {
        dialog.dismiss();
    }

    // 设置菜单按钮-----------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lead, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super is called for its own handling, then every item is reported as handled here.
        super.onOptionsItemSelected(item);
        // 进入勾选模式
        if (item.getItemId() == R.id.action_edit) {
            // The edit item opens selection mode with nothing selected.
            startActionMode();
        }
        return true;
    }

    private void loadPrefixesAsync() {
        databaseHelper.execute(this::queryPrefixes);
    }

    private void queryPrefixes() {
        // Only checked prefixes take part in dialing.
        List<Prefix> checkedPrefixes = databaseHelper.getDatabase().prefixDao().getCheckedPrefixes();
        runOnUiThread(() -> setPrefixes(checkedPrefixes));
    }

    private void setPrefixes(List<Prefix> list) {
        // Replaced on the UI thread, where getDialNumber reads it.
        prefixes.clear();
        prefixes.addAll(list);
    }

    /**
     * The prefix is chosen by contact id modulo the number of prefixes, so a contact keeps the
     * same prefix while the list is unchanged, e.g. id 7 with 3 prefixes uses prefixes.get(1); an
     * empty title leaves the number as it is.
     */
    private String getDialNumber(Contact contact) {
        String dialNumber = contact.getPhone();
        if (prefixes.size() > 0) {
            int index = (int) (contact.getId() % prefixes.size());
            String prefixString = prefixes.get(index).getTitle();
            if (!StringUtils.isEmpty(prefixString)) {
                dialNumber = prefixString + dialNumber;
            }
        }
        // The number to dial, with or without prefix, is put on the contact before dialNumber
        // posts it.
        contact.setPrefix(dialNumber);
        return dialNumber;
    }

    /**
     * 拨打电话
     *
     * @param contact 联系人实体
     * @param number  电话号码
     */
    private void dialNumber(Contact contact, String number) {
        // When alternating, id parity picks the slot: id 12 uses slot 0, id 13 slot 1.
        int currentSim = simSelection;
        if (simSelection == 2) {// 双卡轮流，以ID作为偶数0、奇数1作为判断
            currentSim = (int) (contact.getId() % 2);
        }
        //判断选卡是否有sim卡
        int simState = SimCardHelper.getSimState(currentSim, this);
        // A slot not in SIM_STATE_READY ends here without setting isCalling, so the sequence
        // stops.
        if (simState != TelephonyManager.SIM_STATE_READY) {
            ToastUtils.showLong("请插入电话卡" + (currentSim + 1));
            return;
        }

        this.contact = contact;
        // 增加多SIM卡支持
        SimCardHelper.callWithSim(this, currentSim, number);
        // Posted sticky so a subscriber registering later still receives the current contact.
        EventBus.getDefault().postSticky(contact);// 发送当前联系人
        // Set after the call starts; messageEventBus shows the countdown only while this is true.
        isCalling = true;// 设置状态为拨打中
    }

    private void updateContactAdapter() {
        // Counts are refreshed too so tab titles match the newly loaded rows.
        adapter.setNewData(contacts);
        refreshCountsAsync();
    }

    private void applyLeadTitle() {
        // A null lead leaves title, tags and list unchanged.
        if (lead != null) {
            setTitle(lead.getName(), true);
            loadTags(currentStatus);
            loadContactsByStatus(currentStatus);
        }
    }

    private void queryLead() {
        // Assigned on the worker thread; applyLeadTitle reads it after the post to the UI thread.
        lead = databaseHelper.getDatabase().leadDao().getLeadById(leadId);
        runOnUiThread(this::applyLeadTitle);
    }

    private void queryTags(int status) {
        List<CallTag> statusTags = databaseHelper.getDatabase().callTagDao().getTagsByStatus(status);
        // Extra "all" entry with id 0, the same value selectedTagId uses for no filter.
        CallTag allTag = new CallTag();
        allTag.setId(0L);
        allTag.setName("全部");
        allTag.setStatus(status);
        allTag.setSelected(selectedTagId == 0);
        List<CallTag> newTags = new ArrayList<>();
        newTags.add(allTag);
        newTags.addAll(statusTags);

        // The highlight is set again across all entries, so only the entry whose id equals
        // selectedTagId is marked; this loop overrides the setSelected call on allTag above.
        for (CallTag tag : newTags) {
            tag.setSelected(tag.getId() == selectedTagId);
        }
        runOnUiThread(() -> {
            tags.clear();
            tags.addAll(newTags);
            // Runs the runnable directly inside this UI-thread block rather than posting it again.
            new TagRefreshRunnable(this).run();
        });
    }

    private void onTagClick(BaseQuickAdapter adapter, View view, int position) {
        // Either way selectedTagId ends up as the clicked tag's id, with 0 for "all".
        CallTag clicked = tags.get(position);
        // 全部标签
        if (clicked.getId() == 0) {
            selectedTagId = 0;
        } else {
            selectedTagId = clicked.getId();
        }

        for (CallTag tag : tags) {
            tag.setSelected(tag.getId() == selectedTagId);
        }
        // The highlight changes locally without a tag query; only the contacts are loaded again.
        tagAdapter.notifyDataSetChanged();

        loadContactsByStatus(currentStatus);
    }

    private void loadSimSelection() {
        // Default 0 means card 1.
        simSelection = PrefsUtils.getDefault().getInt("pref_key_sim_selection", 0);
        tv_sim.setText(SimCardHelper.getSimLabel(simSelection));
    }

    private void loadCallSettings() {
        // 重复拨打间隔
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Read as a string to match how the setting is stored; startCalling parses it.
        duplicatesDay = sp.getString("pref_key_call_log_duplicate_day", "1");
        // 拨打间隔
        int callInterval = PrefsUtils.getDefault().getInt("call_interval", 10);
        int callIntervalMin = PrefsUtils.getDefault().getInt("call_seek_bar_min", 0);
        int callIntervalMax = PrefsUtils.getDefault().getInt("call_seek_bar_max", 10);
        // Type 0 shows the fixed interval, e.g. "10秒"; otherwise the range, e.g. "5~30秒".
        if (PrefsUtils.getDefault().getInt("call_interval_type", 0) == 0) {
            // 标准
            tv_interval.setText(callInterval + "秒");
        } else {
            // 高级
            tv_interval.setText(callIntervalMin + "~" + callIntervalMax + "秒");
        }
    }

    //启动service
    private void startPhoneStateService() {
        // Android 8.0 and later need startForegroundService here; any exception from starting the
        // service is only printed.
        try {
            //启动service
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(LeadDetailActivity.this, PhoneStateListenerService.class));
                Log.e("test", "startForegroundService");
            } else {
                startService(new Intent(LeadDetailActivity.this, PhoneStateListenerService.class));
                Log.e("test", "startService");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the database thread from onStop; progress is "called/total", e.g. 12 of 40 gives
     * "12/40", and a lead with no contacts stores "0".
     */
    private void updateLeadProgress() {
        // Uses a lead read from the database now, not the lead field.
        Lead lead = databaseHelper.getDatabase().leadDao().getLeadById(leadId);
        if (lead != null) {
            int total = databaseHelper.getDatabase().leadDao().getTotalCount(lead.getId());
            int called = databaseHelper.getDatabase().leadDao().getCalledCount(lead.getId());
            // 进度格式：已拨打/总数
            String progress = total == 0 ? "0" : called + "/" + total;
            lead.setProgress(progress);
            databaseHelper.getDatabase().leadDao().update(lead);
        }
    }

    // onXXX-----------------------------------------------------------------------------------

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, call-end events no longer reach this screen, and the phone-state service is
        // stopped.
        EventBus.getDefault().unregister(this);
        stopPhoneStateService();
    }

    @Override
    protected void onStop() {
        // Progress is written each time the screen stops, e.g. whenever another app comes to the
        // front.
        super.onStop();
        // 在Activity停止时更新进度
        databaseHelper.execute(this::updateLeadProgress);
    }

    public void stopPhoneStateService() {
        Intent stopIntent = new Intent(LeadDetailActivity.this, PhoneStateListenerService.class);
        stopService(stopIntent);
    }

    //批量选择删除
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Menu inflation, bottom bar and checkboxes are set up once per action mode.
            mode.getMenuInflater().inflate(R.menu.menu_check_all, menu);

            ll_bottom_bar.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getApplication(), R.anim.push_bottom_in);
            ll_bottom_bar.startAnimation(animation);

            if (!adapter.isShowCheckBox()) {
                adapter.setShowCheckBox(true);
                adapter.notifyDataSetChanged();
            }

            MenuItem menuItem = menu.findItem(R.id.action_check_all);
            // The select-all checkbox is the menu item's action view; fetching it here makes
            // checkBox usable by updateSelectionUi.
            checkBox = menuItem.getActionView().findViewById(R.id.checkbox_menu);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isChecked already reflects this click, so the new state goes to every row.
                    selectAllContacts(checkBox.isChecked());
                }
            });
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu never changes after creation, even when updateSelectionUi calls invalidate.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Menu items are not handled here; the checkbox has its own click listener.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs on every close, including back and finish() after re-tagging: selections
            // cleared, actionMode nulled so taps dial again, bottom bar hidden with an animation.
            adapter.clearSelections();
            actionMode = null;
            ll_bottom_bar.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(getApplication(), R.anim.push_bottom_ou);
            ll_bottom_bar.startAnimation(animation);

            if (adapter.isShowCheckBox()) {
                adapter.setShowCheckBox(false);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
