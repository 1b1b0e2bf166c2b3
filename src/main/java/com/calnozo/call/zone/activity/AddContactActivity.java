/*
 * Collects a contact's name, phone, company, address and remark from a form, optionally prefilled
 * from a Contact passed in the launching intent, and writes it to the system contacts through
 * ContactAddUtils together with a chosen group id. Group choices come from ContactsGroupsTask once
 * contact-read permission is granted. The picked group id is kept in the "contact" shared
 * preferences under "group_id", so the next visit starts with it. Saving and group loading each
 * check their permission first; when it is missing, they request it and resume the same step from
 * the permission callback.
 */
package com.calnozo.call.zone.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.calnozo.call.R;
import com.calnozo.call.zone.room.entity.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.GroupInfo;
import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.contacts.ContactsGroupsTask;
import test.liruimin.utils.contacts.utils.ContactAddUtils;
import test.liruimin.utils.permission.PermissionInterceptor;

/**
 * 添加联系人页面
 */
public class AddContactActivity extends BaseActivity {

    private EditText etName, etPhone, etCompany, etAddress, etRemark;
    private TextView tvGroup;
    private Button btnSave;   // 保存联系人按钮

    /**
     * Null when the intent carries no "contact" extra; it is only read to prefill the inputs, and
     * saving always builds a new ContactInfo.
     */
    private Contact  contact; // 传入的联系人对象，用于预填输入框

    private ContactsGroupsTask contactsGroupsTask; // 获取分组列表的工具类

    /**
     * Kept in the same order as the names shown in the picker, so a dialog index maps straight
     * back to a group; while it is empty, the picker shows a toast instead of a dialog.
     */
    private List<GroupInfo> groups = new ArrayList<>();        // 缓存已加载的群组列表
    /**
     * 0 stands for no group: onGroupsLoaded only searches for ids above 0, and this value is
     * passed unchanged to addSingleContact.
     */
    private long selectedGroupId = 0;           // 记住上次选中的分组（持久化）


    private LinearLayout ll_select_group;
    @Override
    public void initView() {
        etName = findViewById(R.id.et_name);
        etPhone = findViewById(R.id.et_phone);
        etCompany = findViewById(R.id.et_company);
        etAddress = findViewById(R.id.et_address);
        etRemark = findViewById(R.id.et_remark);
        tvGroup = findViewById(R.id.tv_group);
        btnSave = findViewById(R.id.btn_save);
        ll_select_group = findViewById(R.id.ll_select_group);
        // Both clicks go to this activity's onClick, which dispatches on the view id.
        ll_select_group.setOnClickListener(this);
        btnSave.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        setTitle("添加联系人",true);
        // Created before initData because initData calls loadGroups, which uses this task;
        // initView must also run before initData so the inputs exist to be prefilled.
        contactsGroupsTask = new ContactsGroupsTask(this);
        initView();
        initData();
    }

    @Override
    public void onClick(View v) {
        int i1 = v.getId();
        if (i1 == R.id.btn_save) // 检查权限后保存联系人
        {
            // Saving proceeds directly only when write permission is already held; otherwise the
            // request callback calls saveContact once that permission appears in its first list.
            if (XXPermissions.isGrantedPermission(this, PermissionLists.getWriteContactsPermission())) {
                saveContact();
            } else {
                // 申请权限
                requestContactPermission(PermissionLists.getWriteContactsPermission());
            }


        } else if (i1 == R.id.ll_select_group) // 弹出群组选择对话框
        {
            showGroupPicker();
        }
    }

    /**
     * 初始化数据
     * 设置联系人信息,加载分组列表
     */
    private void initData() {
        contact = (Contact) getIntent().getSerializableExtra("contact");
        if (contact != null) {
            etName.setText(contact.getName());
            etPhone.setText(contact.getPhone());
            etCompany.setText(contact.getCompany());
            etAddress.setText(contact.getAddress());
            etRemark.setText(contact.getRemark());
        }
        // 加载分组列表
        loadGroups();
    }

    private void requestContactPermission(IPermission writeContactsPermission) {
        // Shared by both permission paths: the callback checks which permission the first list
        // holds and resumes either saving or group loading; if neither is there, nothing further
        // happens.
        XXPermissions.with(this)
                .permission(writeContactsPermission)
                .interceptor(new PermissionInterceptor())
                .request(new OnPermissionCallback() {
                    @Override
                    public void onResult(@NonNull List<IPermission> list, @NonNull List<IPermission> list1) {
                        if (list.contains(PermissionLists.getWriteContactsPermission())) {
                            saveContact();
                        } else if (list.contains(PermissionLists.getReadContactsPermission())) {
                            loadGroups();
                        }
                    }
                });
    }


    /** 群组列表加载完成回调 */
    private void onGroupsLoaded(List<GroupInfo> groupList) {
        groups.clear();
        groups.addAll(groupList);

        // 从本地 SP 中读取上次选中的分组 ID
        selectedGroupId = this.getSharedPreferences("contact", Context.MODE_PRIVATE)
                .getLong("group_id", 0L);

        // 如果找到了对应的分组，更新 UI 显示上次选中的分组名
        if (selectedGroupId > 0) {
            // Stops at the first group with the stored id; e.g. stored 5 with groups 3 and 5 shows
            // the name of group 5.
            for (GroupInfo group : groupList) {
                if (group.getId() == selectedGroupId) {
                    tvGroup.setText(group.getName());
                    return;
                }
            }
        }
    }





    /**
     * 加载分组列表
     * 如果权限已授予，则直接加载分组列表
     * 否则，申请读取联系人权限
     */
    private void loadGroups() {
        boolean granted = XXPermissions.isGrantedPermission(this, PermissionLists.getReadContactsPermission());
        if (granted) {
            contactsGroupsTask.fetchGroups(list->onGroupsLoaded(list));
        } else {
            // After a grant, the callback calls loadGroups again, which then takes the branch
            // above.
            requestContactPermission(PermissionLists.getReadContactsPermission());
        }
    }

    /**
     * 保存联系人信息
     * 从UI组件中获取用户输入的数据，并创建ContactInfo对象，然后调用ContactAddUtils将联系人信息添加到系统中
     * 如果保存成功，则显示成功消息并结束当前活动；如果保存失败，则显示失败消息
     * 如果发生异常，则抛出运行时异常
     */
    private void saveContact() {
        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String company = etCompany.getText().toString().trim();
        String address = etAddress.getText().toString().trim();
        String remark = etRemark.getText().toString().trim();

        // Only the phone is required, so an empty name, company, address or remark is saved as an
        // empty string; values are trimmed first, so input made only of spaces counts as empty.
        if(TextUtils.isEmpty(phone))
        {
            Toast.makeText(this, "请输入电话", Toast.LENGTH_SHORT).show();
            return;
        }

        ContactInfo info = new ContactInfo();
        info.setName(name);
        info.setPhoneNumbers(new ArrayList<>(Collections.singletonList(phone)));
        info.setAddress(address);
        info.setCompany(company);
        info.setRemarks(remark);
        try {
            // The page closes only on success; on false it stays open with the form intact so the
            // user can retry.
            if (ContactAddUtils.addSingleContact(info,this,selectedGroupId)){
                toast("保存成功");
                finish();
            }else toast("保存失败");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** 显示群组选择对话框 */
    private void showGroupPicker() {
        if (groups.isEmpty()) {
            Toast.makeText(this, "暂无群组", Toast.LENGTH_SHORT).show();
            return;
        }

        // 构造选项数组
        String[] names = new String[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            names[i] = groups.get(i).getName();
        }

        // Each item's position equals its index in groups, which onGroupSelected relies on.
        new AlertDialog.Builder(this)
                .setTitle("选择群组")
                .setItems(names, (dialog, which) -> onGroupSelected(dialog, which))
                .show();
    }

    /** 用户选中了某个分组 */
    private void onGroupSelected(DialogInterface d, int which) {
        GroupInfo group = groups.get(which);
        tvGroup.setText(group.getName());
        selectedGroupId = group.getId();

        // 把选中的分组 id 存起来，下次进入页面时默认选中
        this.getSharedPreferences("contact", Context.MODE_PRIVATE)
                .edit()
                .putLong("group_id", selectedGroupId)
                .apply();
    }
}
