/*
 * Shows the members of one contact group, picked by the "id" and "name" intent extras, as a sorted
 * multi-select list with a letter bar that both follows scrolling and jumps to a letter. Contacts
 * are fetched through ContactsGroupsTask only when read-contacts permission is held; otherwise the
 * empty view asks for it, and a grant leads back into loading. The selection kept by
 * ContactsMultiSelectAdapter drives the bulk actions: texting the first number of each selected
 * contact, exporting them as Excel or VCF, and removing them from the group after a write-contacts
 * check and a confirmation. Adding members goes through SelectContactsToGroupActivity, and a
 * successful add or removal reloads the list, which also resets the selection to match the
 * select-all box.
 */
package com.calnozo.call.zone.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.calnozo.call.R;
import com.calnozo.call.app.MyApplication;
import com.calnozo.call.mine.LoginActivity;
import com.calnozo.call.mine.PayActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.contacts.ContactsExportTask;
import test.liruimin.utils.contacts.ContactsGroupsTask;
import test.liruimin.utils.contacts.adapter.ContactsMultiSelectAdapter;
import test.liruimin.utils.permission.PermissionDescriptionConvert;
import test.liruimin.utils.permission.PermissionInterceptor;
import test.liruimin.utils.utils.FileUtils;
import test.liruimin.utils.utils.StringUtils;
import test.liruimin.utils.view.CustomView;
import test.liruimin.utils.view.SideGameBar;

public class ContactsByGroupActivity extends BaseActivity {

    /**
     * Given to the adapter when it is built and afterwards only cleared and refilled in place,
     * each time followed by notifyDataSetChanged; the letter lookup and the scroll listener also
     * read it directly.
     */
    private java.util.List<ContactInfo> list = new ArrayList<>();

    private SideGameBar sc_game;
    private TextView tv_game;
    private RecyclerView recyclerView;
    private ExtendedFloatingActionButton fab_sms;
    private LinearLayoutManager layoutManager;
    private ContactsMultiSelectAdapter adapter;

    private MaterialButton mb_export;
    private MaterialButton mb_add;
    private MaterialButton mb_delete;

    private CheckBox cb;

    private CustomView customView;

    private ContactsGroupsTask contactsGroupsTask;

    // 群组id
    private long groupId;

    /**
     * Group name from the intent; used in the title, which gains a member count after each load,
     * and in the export file name.
     */
    private String name;

    /**
     * Request code that ties the add-members screen's result back to onActivityResult.
     */
    private int REQUEST_CODE_ADD = 2024;

    /**
     * The group id and name are read before initView and loadContacts because the title and every
     * fetch depend on them; initView must run before loadContacts, which uses the adapter,
     * customView and contactsGroupsTask it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_by_group);

        // 获取群组id
        groupId = getIntent().getLongExtra("id", 0);

        name = getIntent().getStringExtra("name");

        setTitle(name, true);
        initView();

        loadContacts();
    }


    // 根据首字母查找对应的位置
    private int getPositionForLetter(String letter) {
        // 遍历查找匹配的首字母开始位置
        for (int i = 0; i < list.size(); i++) {
            // Returns the index of the first contact whose first letter matches, scanning in list
            // order; e.g. for letters [A, A, B, C], "B" gives 2 and a letter with no contacts
            // gives -1, which the bar's callback treats as no scroll.
            if (list.get(i).getFirstLetter().equals(letter)) {
                // 返回匹配的首字母的位置
                return i;
            }
        }
        // 如果没有找到匹配的首字母，返回-1
        return -1;
    }

    /**
     * Only a RESULT_OK from the add-members screen reloads; cancelling there leaves the list and
     * selection as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ADD && resultCode == RESULT_OK) {
            // 刷新数据
            loadContacts();
        }
    }

    /**
     * Opens a messaging app through an smsto: URI with the recipients and a pre-filled body;
     * nothing is sent from here. The StringBuilder's current text becomes the recipient part, e.g.
     * "smsto:123;456;".
     */
    public void sendSms(StringBuilder phoneNumbers, String messageText) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:" + phoneNumbers));
        intent.putExtra("sms_body", messageText);
        startActivity(intent);
    }


    /**
     * Builds a semicolon-separated recipient list from the first number of each selected contact,
     * skipping contacts with no numbers; e.g. two contacts with 123 and 456 give "123;456;" with a
     * trailing separator, and the body is left empty.
     */
    public void sendSmsToSelected() {

        // 获取选中的号码
        java.util.List<ContactInfo> selectedItems = adapter.getSelectedItems();

        StringBuilder phoneNumbers = new StringBuilder();

        for (ContactInfo selectedItem : selectedItems) {

            if (selectedItem.getPhoneNumbers().size() > 0) {
                // 获取号码
                phoneNumbers.append(selectedItem.getPhoneNumbers().get(0));
                // 添加分隔符
                phoneNumbers.append(";");
            }

        }

        // 设置默认的短信内容（可选）
        String messageText = "";

        // 调用发送短信的方法
        sendSms(phoneNumbers, messageText);
    }


    /**
     * Creates the task, the empty view and the adapter in the order later code needs them: the
     * empty view is attached to the adapter, and tapping it requests read-contacts permission,
     * whose grant ends in loadContacts.
     */
    @Override
    public void initView() {
        contactsGroupsTask = new ContactsGroupsTask(this);

        customView = new CustomView(this, "本群组空空如也");

        customView.setCustomViewClickListener(viewType -> {
            requestPermission(PermissionLists.getReadContactsPermission());
        });

        sc_game = findViewById(R.id.sc_game);
        tv_game = findViewById(R.id.tv_game);
        recyclerView = findViewById(R.id.recyclerView);

        // Kept in a field because the scroll listener asks it for the first visible row.
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is built over the same list object that loadContacts clears and
        // onContactsLoaded refills.
        adapter = new ContactsMultiSelectAdapter(list);
        adapter.setEmptyView(customView);
        // 创建分隔线对象
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);

        // 设置分隔线样式
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.divider_light)));

        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);


        // 设置点击监听器
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a row only toggles its selection. The callback's adapter parameter hides
                // the field of the same name, hence the cast.
                ContactsMultiSelectAdapter contactsMultiSelectAdapter = (ContactsMultiSelectAdapter) adapter;
                contactsMultiSelectAdapter.toggleSelection(position);
            }
        });


        // Keeps the letter bar in step with scrolling by highlighting the first letter of the
        // topmost visible contact, then redrawing the bar.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int position = layoutManager.findFirstVisibleItemPosition();

                // 确保不会超出列表尺寸范围
                if (position < list.size()) {
                    // Runs only when the reported position is below the list size, so a list that
                    // has just shrunk is not indexed past its end.
                    String firstLetter = list.get(position).getFirstLetter();
                    sc_game.setSelect(firstLetter);
                    sc_game.invalidate();
                }


            }
        });

        sc_game.setTextView(tv_game);

        // Touching a letter on the bar scrolls the list to that letter's first contact; a letter
        // with no contacts leaves the list where it is.
        sc_game.setOnChangeLis(new SideGameBar.OnchangeString() {
            @Override
            public void getChangeString(String name) {
                int position = getPositionForLetter(name);
                if (position != -1) {
                    recyclerView.scrollToPosition(position);
                }
            }

            @Override
            public void setTextShow(boolean x) {
                //隐藏或显示游戏显示的内容
            }
        });

        fab_sms = findViewById(R.id.fab_sms);

        mb_export = findViewById(R.id.mb_export);
        mb_add = findViewById(R.id.mb_add);
        mb_delete = findViewById(R.id.mb_delete);

        // All four buttons share this activity's onClick, which branches on the view id.
        mb_delete.setOnClickListener(this);
        mb_add.setOnClickListener(this);
        mb_export.setOnClickListener(this);
        fab_sms.setOnClickListener(this);


        cb = findViewById(R.id.cb);
        // The select-all box selects or clears every row at once; its state is also reapplied
        // after each reload in onContactsLoaded.
        cb.setOnCheckedChangeListener((buttonView, isChecked) -> adapter.selectAll(isChecked));

    }


    @Override
    public void onClick(View v) {
        // The selection is read once per click; sending, exporting and removing all stop with a
        // toast when it is empty, while adding members needs no selection.
        java.util.List<ContactInfo> selectedItems = adapter.getSelectedItems();

        switch (v.getId()) {
            case R.id.fab_sms:
                if (selectedItems.size() > 0) {
                    sendSmsToSelected();
                } else {
                    toast("至少选择一个号码");
                }
                break;
            case R.id.mb_export:
                if (selectedItems.size() > 0) {
                    exportSelected();
                } else {
                    toast("至少选择一个号码");
                }
                break;
            case R.id.mb_add:
                // 添加到群组
                Intent intent = new Intent(this, SelectContactsToGroupActivity.class);
                // The picker receives the group id under "groupId", a different key from the "id"
                // this screen reads, and is started for a result so that a successful add reloads
                // this list.
                intent.putExtra("groupId", groupId);
                startActivityForResult(intent, REQUEST_CODE_ADD);
                break;
            case R.id.mb_delete:
                if (selectedItems.size() > 0) {
                    showRemoveFromGroupDialog();
                } else {
                    toast("至少选择一个号码");
                }
                break;
        }
    }

    private void showRemoveFromGroupDialog() {

        // The confirmation appears only when write-contacts permission is already held; otherwise
        // the permission is requested, and a grant reopens this method through the callback in
        // requestPermission.
        if (XXPermissions.isGrantedPermission(this, PermissionLists.getWriteContactsPermission())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // 设置标题
            builder.setTitle("确定要将选中的联系人移出群组吗？")
                    .setMessage("只会移出群组，不会删除联系人本身")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });

            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removal starts only from the positive button.
                    removeSelectedFromGroup();
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            requestPermission(PermissionLists.getWriteContactsPermission());
        }


    }

    private void removeSelectedFromGroup() {
        // Shows a loading indicator, then hands the group id and current selection to the task;
        // onRemoveFinished dismisses the indicator and reloads on success.
        showLoading("正在移出，请稍等...");

        java.util.List<ContactInfo> selectedItems = adapter.getSelectedItems();
        contactsGroupsTask.removeContactsFromGroup(groupId, selectedItems, this::onRemoveFinished);
    }

    private void exportSelected() {

        // Checks run in order: no token opens the login screen; with a token, missing storage
        // permission triggers a request, after which the user has to press export again; with the
        // permission, a getIsVip() of 1 shows the format choice and any other value opens the
        // payment screen.
        if (StringUtils.isEmpty(MyApplication.getInstance().getToken())) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        if (XXPermissions.isGrantedPermission(getApplicationContext(), PermissionLists.getWriteExternalStoragePermission())) {
            if (MyApplication.getInstance().getUser().getIsVip() == 1) {
                showExportDialog();
            } else {
                startActivity(new Intent(this, PayActivity.class));
            }
        } else {
            requestPermission(PermissionLists.getWriteExternalStoragePermission());
        }


    }


    // 显示对话框
    private void showExportDialog() {

        // The VIP flag is read once when the dialog opens and passed unchanged to the export task.
        int vip = MyApplication.getInstance().getUser().getIsVip();

        String[] options = new String[]{"EXCEL", "VCF"};
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("导出为")
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        java.util.List<ContactInfo> selectedItems = adapter.getSelectedItems();

                        ContactsExportTask.Type type = null;

                        // which is the index into options, so 0 maps to Excel and 1 to VCF; these
                        // are the only two items.
                        switch (which) {
                            case 0:
                                type = ContactsExportTask.Type.Excel;
                                break;
                            case 1:
                                type = ContactsExportTask.Type.Vcf;
                                break;
                        }

                        // The export file name is the fixed prefix, an underscore and the group
                        // name; the listener treats an empty path as failure and otherwise shows
                        // the success dialog before calling onContactsExported with the path and
                        // info.
                        ContactsExportTask contactsExportTask = new ContactsExportTask(ContactsByGroupActivity.this, "联系人导出" + "_" + name, selectedItems, vip, type, new ContactsExportTask.OnContactsExportListener() {
                            @Override
                            public void onContactsExport(String filePath, String info) {
                                if (StringUtils.isEmpty(filePath)) {
                                    ToastUtils.showLong("导出失败啦 请联系客服");
                                    return;
                                }

                                // 导出成功
                                showExportSuccessDialog(filePath);
                                onContactsExported(filePath, info);
                            }
                        });

                    }
                })
                .create();

        // 显示对话框
        dialog.show();

    }


    private void onContactsExported(String filePath, String info) {

    }


    /**
     * Not cancelable, so the user must pick a button: close, share the file through FileUtils, or
     * 导出记录, which finishes this activity.
     */
    private void showExportSuccessDialog(String filePath) {

        new AlertDialog.Builder(this)
                .setTitle("导出成功")
                .setMessage("文件路径：" + filePath)
                .setCancelable(false)
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("分享", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileUtils.shareFile(ContactsByGroupActivity.this, filePath, "com.calnozo.call");
                    }
                })
                .setNeutralButton("导出记录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create().show();

    }

    // 申请权限
    private void requestPermission(IPermission iPermission) {
        // Requests one permission through the interceptor. The callback checks read-contacts
        // first, so its grant reloads the list, while a write-contacts grant reopens the removal
        // dialog; a storage grant leads to no further step.
        XXPermissions.with(this)
                .permission(iPermission)
                .interceptor(new PermissionInterceptor())
                .request(new OnPermissionCallback() {
                    @Override
                    public void onResult(java.util.List<IPermission> grantedPermissions, java.util.List<IPermission> deniedPermissions) {
                        if (grantedPermissions.contains(PermissionLists.getReadContactsPermission())) {
                            loadContacts();
                        } else if (grantedPermissions.contains(PermissionLists.getWriteContactsPermission())) {
                            showRemoveFromGroupDialog();
                        }
                    }
                });

    }


    /**
     * Receives the removal outcome from the task; the loading indicator is dismissed either way,
     * and only success reloads, which also resets the selection.
     */
    private void onRemoveFinished(Boolean bool) {
        dismissLoading();
        if (bool) {
            toast("联系人已移出群组");
            loadContacts();
        } else {
            toast("移除联系人失败");
        }
    }

    /**
     * Without read permission the empty view shows the permission explanation instead of loading.
     * With it, the list is emptied and the adapter notified first so old rows disappear while the
     * empty view shows its loading state, and the task passes its results to onContactsLoaded.
     */
    private void loadContacts() {

        if (XXPermissions.isGrantedPermission(this, PermissionLists.getReadContactsPermission())) {
            list.clear();
            adapter.notifyDataSetChanged();

            customView.setViewType(CustomView.ViewType.LOADING);
            contactsGroupsTask.fetchContactsByGroupId(groupId, this::onContactsLoaded);

        } else {
            customView.setPermissionText(PermissionDescriptionConvert.getPermissionExplanation(this, PermissionLists.getReadContactsPermission().getPermissionName()));
            customView.setViewType(CustomView.ViewType.NO_PERMISSION_VIEW);
        }

    }


    /**
     * Appends the fetched contacts to the list that loadContacts emptied. Old selections are
     * cleared, then set again from the select-all box, so with the box checked every reloaded
     * contact starts selected. An empty result switches the empty view to its empty state;
     * otherwise the list is sorted by ContactInfo's natural order. The title then carries the
     * count, e.g. a group named Family with 3 members becomes "Family（3人)".
     */
    private void onContactsLoaded(java.util.List<ContactInfo> contacts) {
        list.addAll(contacts);

        adapter.clearSelections();
        if (list.size() == 0) {
            customView.setViewType(CustomView.ViewType.EMPTY_VIEW);
        } else {
            //按照首字母排序
            Collections.sort(list);
        }
        adapter.selectAll(cb.isChecked());
        adapter.notifyDataSetChanged();
        setTitle(name + "（" + list.size() + "人)", true);

    }
}
