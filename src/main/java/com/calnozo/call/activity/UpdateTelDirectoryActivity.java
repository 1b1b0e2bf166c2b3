/*
 * Shows the phone's contacts in a list indexed by letter, lets the user tick entries to export
 * them to a spreadsheet file and share it, and imports numbers that are typed in or read from a
 * picked xls or txt file into the contacts. Contacts come from the provider sorted by phonebook
 * label, and each entry's key keeps the side letter bar and the scroll position in step. Selection
 * lives on the ImportMobile objects themselves, so the adapters, the counters and the export or
 * import steps all read the same flags. Permission requests go through getPermission, whose grant
 * callback reloads contacts, exports, or opens the import menu. Imports pass through
 * onActivityResult, sometimes a background DownTask, then the confirm dialog in initImportData,
 * and end with a batch insert followed by a refresh.
 */
package com.calnozo.call.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.calnozo.call.R;
import com.calnozo.call.adapter.CopyTelDirectoryAdapter;
import com.calnozo.call.ui.WeChatLoginActivity;
import com.calnozo.call.utils.ContactsUtils;
import com.calnozo.call.utils.ExportUtils;
import com.calnozo.call.utils.FileReadUtils;
import test.liruimin.utils.view.SideGameBar;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.vincent.filepicker.activity.NormalFilePickActivity;
import com.vincent.filepicker.filter.entity.NormalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.sql.ImportMobile;
import test.liruimin.utils.utils.RecycleViewDivider;
import test.liruimin.utils.utils.RecyclerSpace;
import com.blankj.utilcode.util.SPUtils;
import test.liruimin.utils.utils.StringUtils;
import test.liruimin.utils.utils.ToastUtil;

public class UpdateTelDirectoryActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private SmartRefreshLayout swipeRefreshLayout;
    private CopyTelDirectoryAdapter adapter;
    private SideGameBar sc_game;
    private TextView tv_game, tv_cancel, tv_ok;
    private LinearLayout ll_import, ll_export, ll_one, ll_two;
    /**
     * Contacts shown in the main list. getPhoneContacts clears and refills this same object, and
     * row clicks, scrolling and letter jumps all index into it, so its order must match the
     * adapter's positions.
     */
    private List<ImportMobile> list = new ArrayList<>();
    /**
     * Candidate numbers for import, filled by the manual, address-book and file paths and shown by
     * initImportData. Each path clears it before adding new entries.
     */
    private List<ImportMobile> importList = new ArrayList<>();
    LinearLayoutManager layoutManager;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell which
     * import source returned.
     */
    private final int importTypeInput = 2020, importTypeExcel = 2021, importTypeTxt = 2022, importTypeTelDir = 2023;

    /**
     * Set by DownTask to the kind of file it is reading, either "txt" or "excel".
     */
    private String importType = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_tel_directory);
        setTitle("通讯录", true);
        // Views and the adapter must exist before getPhoneContacts runs, because it notifies the
        // adapter. Without the permission, the request callback loads the contacts once it is
        // granted.
        initView();
        //检测通讯录权限
        if (XXPermissions.isGrantedPermission(getApplicationContext(), Permission.Group.CONTACTS)){
            getPhoneContacts();
        } else {
            getPermission(Permission.Group.CONTACTS);
        }
    }

    @Override
    public void initParams(Bundle params) {

    }

    @Override
    public void initView() {
        swipeRefreshLayout = (SmartRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        sc_game = findViewById(R.id.sc_game);
        tv_game = findViewById(R.id.tv_game);
        // Kept in a field because the scroll listener asks it for the first visible position.
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter wraps the list field itself, so a reload only has to refill that list and
        // notify.
        adapter = new CopyTelDirectoryAdapter(R.layout.item_maillist, list);
        adapter.setEmptyView(R.layout.list_empty, (ViewGroup) recyclerView.getParent());
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 2, getResources().getColor(R.color.line_gray_b)));
        recyclerView.setAdapter(adapter);
        sc_game.setTextView(tv_game);
        sc_game.setOnChangeLis(new SideGameBar.OnchangeString() {
            @Override
            public void getChangeString(String select) {
                // Jumps to the first contact whose key equals the touched letter. A result of -1
                // means no contact starts with it, and the list stays where it is.
                int currentPosition = getCurrentPosition(select);
                if (currentPosition != (-1)) {
                    recyclerView.scrollToPosition(currentPosition);
                }
            }

            @Override
            public void setTextShow(boolean b) {
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Flips the flag on the model, redraws only that row, then recounts for the export
                // button.
                list.get(position).setSelect(!list.get(position).isSelect());
                adapter.notifyItemChanged(position);
                getCount();
            }
        }); //监听recyclerView滑动事件，同步侧边字母栏
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy); //获取屏幕第一个显示的position位置
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition(); //根据集合和位置获取此实体类
                if (firstVisibleItemPosition < list.size()) {
                    // Highlights the letter of the topmost visible contact, so the side bar
                    // follows manual scrolling as well as taps.
                    String key = list.get(firstVisibleItemPosition).getKey();
                    sc_game.setSelect(key);
                    sc_game.invalidate();
                }
            }
        });

        ll_import = findViewById(R.id.ll_import);
        ll_import.setOnClickListener(this);
        ll_export = findViewById(R.id.ll_export);
        ll_export.setOnClickListener(this);
        ll_one = findViewById(R.id.ll_one);
        ll_two = findViewById(R.id.ll_two);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        tv_ok = findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(this);

        swipeRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

                // Pull-to-refresh runs the contacts permission request again. On a full grant the
                // callback reloads the list, which is how new contacts show up after a batch
                // import.
                getPermission(Permission.Group.CONTACTS);

                // The refresh indicator is closed after a fixed 2000 ms, independent of when the
                // reload ends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.finishRefresh(false);
                        toast("批量添加成功");
                    }
                }, 2000);

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_import: //检测存储权限
                // Import starts with the storage permission. When checkbox mode is off, the grant
                // callback opens the import type menu.
                getPermission("android.permission.MANAGE_EXTERNAL_STORAGE");
                break;
            case R.id.ll_export:
                // Toggles checkbox mode. Turning it on swaps the normal bar (ll_one) for the
                // selection bar (ll_two) and shows the select-all toolbar button. Turning it off
                // swaps the bars back.
                boolean showCheckBox = adapter.isShowCheckBox();
                adapter.setShowCheckBox(!showCheckBox);
                adapter.notifyDataSetChanged();
                if (adapter.isShowCheckBox()) {
                    ll_one.setVisibility(View.GONE);
                    ll_two.setVisibility(View.VISIBLE);
                    tv_right_toolbar.setVisibility(View.VISIBLE);
                    tv_right_toolbar.setText("全选");
                } else {
                    ll_one.setVisibility(View.VISIBLE);
                    ll_two.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_right_toolbar:
                // The toolbar text also holds the select-all state: while it reads 全选 a tap ticks
                // every contact and the label changes to 全不选, and the next tap reverses both.
                if (tv_right_toolbar.getText().equals("全选")) {
                    select(true);
                    tv_right_toolbar.setText("全不选");
                } else {
                    select(false);
                    tv_right_toolbar.setText("全选");
                }
                break;
            case R.id.tv_ok: //检测存储权限
                // Export needs the storage permission. If it is missing, the grant callback calls
                // export itself, because checkbox mode is still on at that point.
                boolean permission = XXPermissions.isGrantedPermission(getApplicationContext(), "android.permission.MANAGE_EXTERNAL_STORAGE");
                if (permission) {
                    export();
                } else {
                    getPermission("android.permission.MANAGE_EXTERNAL_STORAGE");
                }
                break;
            case R.id.tv_cancel:
                // Leaves checkbox mode without clearing the select flags, so ticks made earlier
                // are still set when the checkboxes appear again.
                adapter.setShowCheckBox(false);
                adapter.notifyDataSetChanged();
                ll_one.setVisibility(View.VISIBLE);
                ll_two.setVisibility(View.GONE);
                tv_right_toolbar.setVisibility(View.GONE);
                break;
        }
    }

    private void export() {
        // Collects ticked contacts in list order. With none ticked only a toast is shown, and an
        // empty path from ExportUtils shows nothing, so the success dialog opens only for a
        // non-empty path.
        List<ImportMobile> exportList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelect()) {
                exportList.add(list.get(i));
            }
        }
        if (exportList.size() == 0) {
            toast("请至少勾选一个号码");
        } else {
            String path = ExportUtils.exportContacts(exportList, this);
            if (!StringUtils.isEmpty(path)) {
                showSucceedDialog(path);
            }
        }
    }

    /**
     * 导出成功对话框
     */
    private void showSucceedDialog(String path) {
        // The confirm button (发送表格) shares the exported file through shareFile; the cancel button
        // only closes the popup.
        new XPopup.Builder(this).asConfirm("通讯录表格导出成功", "文件目录为：手机根目录/拨号多多/通讯录", "关闭", "发送表格", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                shareFile(UpdateTelDirectoryActivity.this, path);
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {

            }
        }, false).show();
    }

    /**
     * 全选和全部取消
     */
    private void select(boolean isSelect) {
        // Sets every flag, then redraws the whole list. When selecting, the count shown is
        // list.size(), e.g. 120 contacts gives 确定导出（120）.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelect(isSelect);
        }
        adapter.notifyDataSetChanged();
        if (isSelect) {
            tv_ok.setText("确定导出（" + list.size() + "）");
        } else {
            tv_ok.setText("确定导出（0）");
        }
    }

    /**
     * 计算选中数量
     */
    private void getCount() {
        // Recounts every flag instead of keeping a running total, so the label stays correct after
        // select-all or deselect-all changes many rows at once.
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelect()) {
                count++;
            }
        }
        tv_ok.setText("确定导出（" + count + "）");
    }

    /**
     * 选择号码类型 菜单
     */
    private void showImportTypeDialog() {
        // Menu positions map to sources: 0 opens manual entry, 1 the xls picker, 2 the txt picker.
        // Each picker is limited to one file through the MaxNumber extra and filtered by the
        // Suffix extra.
        new XPopup.Builder(this).asCenterList("导入号码", new String[]{"手动输入", "从excel导入", "从txt导入"}, new int[]{R.drawable.icon_input, R.drawable.icon_phone_bo, R.drawable.vw_ic_excel, R.drawable.vw_ic_txt}, new OnSelectListener() {
            @Override
            public void onSelect(int position, String text) {
                // Without a stored login token, the login screen opens instead of any import.
                if (StringUtils.isEmpty(SPUtils.getInstance().getString("token"))) {
                    startActivity(new Intent(UpdateTelDirectoryActivity.this, WeChatLoginActivity.class));
                } else {
                    switch (position) {
                        case 0: //手动输入
                            Intent intent = new Intent(getApplicationContext(), InputPhoneNumberActivity.class);
                            startActivityForResult(intent, importTypeInput);
                            break;
                        case 1: //excel
                            Intent intent1 = new Intent(getApplicationContext(), NormalFilePickActivity.class);
                            intent1.putExtra("MaxNumber", 1);
                            intent1.putExtra("Suffix", new String[]{"xls"});
                            startActivityForResult(intent1, importTypeExcel);
                            break;
                        case 2: //txt
                            Intent intent2 = new Intent(getApplicationContext(), NormalFilePickActivity.class);
                            intent2.putExtra("MaxNumber", 1);
                            intent2.putExtra("Suffix", new String[]{"txt"});
                            startActivityForResult(intent2, importTypeTxt);
                            break;
                    }
                }
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a null intent skips all import branches, but the 1024 check below
        // still runs.
        if (resultCode == RESULT_OK && data != null) {
            readFileList.size();
            switch (requestCode) {
                case importTypeInput:
                    // Manual entry returns plain strings under "phones", and each becomes an
                    // ImportMobile through its one-argument constructor. An empty or missing list
                    // clears importList and opens no dialog.
                    ArrayList<String> inputList = data.getStringArrayListExtra("phones");
                    importList.clear();
                    if (inputList != null && inputList.size() > 0) {
                        for (int i = 0; i < inputList.size(); i++) {
                            ImportMobile importMobile = new ImportMobile(inputList.get(i));
                            importList.add(importMobile);
                        }
                        initImportData();
                    }
                    break;
                case importTypeExcel:
                    List<NormalFile> excelList = data.getParcelableArrayListExtra("ResultPickFILE");
                    if (excelList != null && excelList.size() > 0) {
                        // Reading the file runs off the main thread in DownTask, which opens the
                        // dialog from onPostExecute. Only the first picked file is used.
                        new DownTask().execute("excel", excelList.get(0).getPath());
                    }
                    break;
                case importTypeTxt:
                    List<NormalFile> list = data.getParcelableArrayListExtra("ResultPickFILE");
                    if (list != null && list.size() > 0) {
                        new DownTask().execute("txt", list.get(0).getPath());
                    }
                    break;
                case importTypeTelDir: //从通讯录导入
                    // Here the "phones" extra carries ImportMobile objects, unlike the string list
                    // of the manual case, so they are added as they are.
                    ArrayList<ImportMobile> telDirList = (ArrayList<ImportMobile>) data.getSerializableExtra("phones");
                    importList.clear();
                    if (telDirList != null && telDirList.size() > 0) {
                        importList.addAll(telDirList);
                        initImportData();
                    }
                    break;
            }
        }

        if (requestCode == 1024) { //从权限设置界面返回时，再请求一下授权
            toast("检测到你刚刚从权限设置界面返回回来");
            getPermission(Permission.Group.CONTACTS);
        }
    }

    /**
     * 对话框初始化
     */
    public void initImportData() {
        // Shows nothing when importList is empty. Otherwise it builds a dialog that can't be
        // dismissed by touch or back, and its own adapter wraps importList, so row taps, the
        // select-all box and the confirm button all share the same flags.
        Log.e("", importList.size() + "");
        if (importList.size() > 0) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_list, null, false);
            dialog.setView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            CheckBox cb_select = view.findViewById(R.id.cb_select);
            TextView tv_cancel = view.findViewById(R.id.tv_cancel);
            TextView tv_ok = view.findViewById(R.id.tv_ok);
            // The label starts at the full entry count, and any row tap or select-all change
            // replaces it with the real ticked count.
            tv_ok.setText("确定导入（" + importList.size() + "）");
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            CopyTelDirectoryAdapter adapter = new CopyTelDirectoryAdapter(R.layout.item_maillist, importList);
            recyclerView.addItemDecoration(new RecyclerSpace(1));
            recyclerView.setAdapter(adapter);
            adapter.setShowCheckBox(true);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Same toggle-and-recount as the main list, e.g. ticking 3 of 10 rows shows
                    // 确定导入（3）.
                    importList.get(position).setSelect(!importList.get(position).isSelect());
                    adapter.notifyItemChanged(position);
                    int count = 0;
                    for (int i = 0; i < importList.size(); i++) {
                        if (importList.get(i).isSelect()) {
                            count++;
                        }
                    }
                    tv_ok.setText("确定导入（" + count + "）");
                }
            });

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only ticked entries are inserted. The dialog closes before the insert, and
                    // any exception shows 批量添加失败 instead of starting the refresh.
                    List<ImportMobile> exportList = new ArrayList<>();
                    for (int i = 0; i < importList.size(); i++) {
                        if (importList.get(i).isSelect()) {
                            exportList.add(importList.get(i));
                        }
                    }
                    if (exportList.size() == 0) {
                        toast("请至少选择一个号码");
                    } else {
                        dialog.dismiss();
                        try {
                            ContactsUtils.BatchAddContact(exportList, UpdateTelDirectoryActivity.this);
                            // autoRefresh triggers onRefresh, which runs the contacts request
                            // again so the reloaded list includes the added numbers.
                            swipeRefreshLayout.autoRefresh();
                        } catch (Exception e) {
                            e.printStackTrace();
                            UpdateTelDirectoryActivity.this.toast("批量添加失败");
                        }
                    }
                }
            });

            cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Select-all sets every flag to the box state, then redraws. The label shows
                    // either the full size or zero, e.g. 确定导入（10） for 10 entries.
                    for (int i = 0; i < importList.size(); i++) {
                        importList.get(i).setSelect(isChecked);
                    }
                    adapter.notifyDataSetChanged();
                    if (isChecked) {
                        tv_ok.setText("确定导入（" + importList.size() + "）");
                    } else {
                        tv_ok.setText("确定导入（0）");
                    }
                }
            });

            dialog.show();
        }
    }

    /**
     * 自动定位
     */
    private int getCurrentPosition(String select) {
        // A linear scan that returns the first match. Because the query sorts by phonebook_label,
        // that match is the first row of the letter's group.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getKey().equals(select)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 封装的获取权限的方法
     */
    private void getPermission(String... permissions) {
        // Every permission request in this screen goes through here. What happens on a grant
        // depends on which permissions were asked for, and refusals lead to one of the two retry
        // dialogs.
        XXPermissions.with(this).permission(permissions).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean all) {
                if (all) {
                    // Array equals is reference identity, so this is true only when the caller
                    // passed the CONTACTS group array itself, as onCreate, onRefresh and the retry
                    // dialogs do with that array.
                    if (Permission.Group.CONTACTS.equals(permissions)) {
                        UpdateTelDirectoryActivity.this.getPhoneContacts();
                    }

                    // A granted storage request exports in checkbox mode, otherwise opens the import type menu.
                    if ("android.permission.MANAGE_EXTERNAL_STORAGE".equals(permissions[0])) {
                        // After a granted storage request, checkbox mode decides the action:
                        // export the ticked contacts, or open the import menu.
                        if (adapter.isShowCheckBox()) {
                            export();
                        } else {
                            showImportTypeDialog();
                        }
                    }
                } else {
                    // On a partial grant, the retry dialog asks again for the same permissions.
                    toast("获取部分权限成功，但是部分权限未正常授予");
                    showDialog1(permissions);
                }
            }

            @Override
            public void onDenied(List<String> denied, boolean never) {
                // never means further prompts are blocked, so the only way forward is the app's
                // settings page, offered by showDialog2.
                if (never) {
                    UpdateTelDirectoryActivity.this.toast("被永久拒绝授权，请手动授予录音和日历权限");
                    showDialog2(permissions);
                } else { // 授权失败
                    toast("获取权限失败");
                    showDialog1(permissions);
                }
            }
        });
    }

    /**
     * 获取通讯录
     */
    private void getPhoneContacts() {
        // Reads name, number, contact id and phonebook_label from the phone data table, sorted by
        // label. The fixed indexes below follow that projection order: 0 name, 1 number, 3 label.
        list.clear();
        ContentResolver resolver = getContentResolver(); // 获取手机联系人
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, "phonebook_label"}, null, null, "phonebook_label");
        final int PHONES_NUMBER_INDEX = 1;
        final int PHONES_DISPLAY_NAME_INDEX = 0;
        final int NUM = 3;

        while (phoneCursor.moveToNext()) {
            //得到手机号码
            String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
            //得到联系人名称
            String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
            //得到索引字母
            String sortKey = phoneCursor.getString(NUM);
            // Removes the +86 prefix together with anything before it, e.g. "+8613800000000"
            // becomes "13800000000".
            if (phoneNumber.contains("+86")) {
                phoneNumber = phoneNumber.substring(phoneNumber.indexOf("+86") + 3, phoneNumber.length());
            }
            ImportMobile importMobile = new ImportMobile();
            importMobile.setName(contactName);
            importMobile.setMobileNumber(phoneNumber);
            // The key is the first character of the label, e.g. "Z", and it is what the side bar
            // letters are compared with.
            importMobile.setKey(sortKey.substring(0, 1));
            list.add(importMobile);
        }

        // Notifies once after the whole cursor is read, because the adapter already holds this
        // list.
        adapter.notifyDataSetChanged();
        try {
            phoneCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对话框提示用户打开权限
     */
    private void showDialog2(String... permissions) {
        // The positive button opens the app's permission settings page for these permissions,
        // where the user can grant them by hand.
        new AlertDialog.Builder(this).setTitle("权限请求").setMessage("将导致部分功能无法正常使用，需要到设置页面手动授权").setPositiveButton("去授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { // 如果被永久拒绝就跳转到本应用的设置页面
                XXPermissions.startPermissionActivity(UpdateTelDirectoryActivity.this, permissions);
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 对话框提示打开权限
     */
    private void showDialog1(String... permissions) {
        // Cannot be cancelled by back or outside touch. Confirming calls getPermission again with
        // the same permissions, so the user can keep retrying until the permissions are granted or
        // they press 取消.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("获取此权限才可正常使用");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getPermission(permissions); // 未获取到权限，继续请求权限
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }


    /**
     * Static so any Context can share a file. It needs the file to exist, and otherwise shows
     * 分享文件不存在.
     */
    public static void shareFile(Context context, String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(context, "com.calnozo.call.provider", file);
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            intent.setType("application/vnd.ms-excel");
            // setFlags replaces all flags and so drops the read grant added above, which is why
            // the next line adds it again. NEW_TASK lets a non-activity Context start the chooser.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, "分享文件"));
        } else {
            Toast.makeText(context, "分享文件不存在", Toast.LENGTH_SHORT).show();
        }
    }

    private ArrayList<Uri> readFileList = new ArrayList<>();

    //读取所选文件中的号码
    public class DownTask extends AsyncTask<String, Integer, String> {
        /**
         * Holds txt lines for onPostExecute. Excel results skip this list and go straight into
         * importList.
         */
        private ArrayList<String> readList = new ArrayList<>();

        @Override
        protected String doInBackground(String... values) {
            try {
                // values[0] is the file kind and values[1] the path. An exception is only printed.
                // For excel, importList is cleared before reading, so a failed read leaves it
                // empty and onPostExecute shows the format-error toast.
                switch (values[0]) {
                    case "txt":
                        importType = "txt";
                        readList = (ArrayList<String>) FileReadUtils.readTxt(getApplicationContext(), values[1]);
                        break;
                    case "excel":
                        importType = "excel";
                        importList.clear();
                        importList.addAll(FileReadUtils.readExcelToContacts(values[1]));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns the file kind unchanged. onPostExecute decides by list contents, not by this
            // value.
            return values[0];
        }

        @Override
        protected void onProgressUpdate(Integer... values) { //更新进度
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // txt lines take priority and replace importList. Otherwise a non-empty importList, as
            // filled by the excel read, is shown. If both are empty, the format-error toast
            // appears.
            if (readList.size() > 0) {
                importList.clear();
                for (int i = 0; i < readList.size(); i++) {
                    ImportMobile mobile = new ImportMobile(readList.get(i));
                    importList.add(mobile);
                }
                initImportData();
            } else if (importList.size() > 0) {
                initImportData();
            } else {
                ToastUtil.show(getApplicationContext(), "文件格式有误，请检查");
            }
        }
    }
}
