/*
 * Lists the device's contacts, lets the user search them, jump by first letter and multi-select,
 * then imports the selection into the local database under a named lead. loadContacts checks the
 * read-contacts permission and refills the shared list through ContactsQueryTask, then sorts it
 * and reapplies the select-all box. Without the permission, the empty view shows an explanation,
 * and tapping it requests access and reloads if access is granted. Saving asks for a lead name and
 * shows a loading indicator, then runs importContacts on the DatabaseHelper executor. That method
 * inserts the lead and its contacts and posts the duplicates back to the UI thread for a result
 * dialog whose 完成 button closes the screen.
 */
package com.calnozo.call.zone.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.button.MaterialButton;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.calnozo.call.R;
import com.calnozo.call.zone.adapter.ContactAdapter;
import com.calnozo.call.zone.room.DatabaseHelper;
import com.calnozo.call.zone.room.entity.Contact;
import com.calnozo.call.zone.room.entity.Lead;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.contacts.ContactsQueryTask;
import test.liruimin.utils.contacts.adapter.ContactsMultiSelectAdapter;
import test.liruimin.utils.permission.PermissionDescriptionConvert;
import test.liruimin.utils.permission.PermissionInterceptor;
import test.liruimin.utils.utils.StringUtils;
import test.liruimin.utils.view.CustomView;
import test.liruimin.utils.view.SideGameBar;

public class TelDirectoryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Backing list of ContactsMultiSelectAdapter, also read directly by the letter jump and the
     * scroll listener; it is cleared and refilled, never reassigned.
     */
    private List<ContactInfo> list = new ArrayList<>();
    private ContactsMultiSelectAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView tv_game;
    private SideGameBar sc_game;
    private MaterialButton mb_save;
    private CheckBox cb_all;
    private CheckBox cb;
    private CustomView customView;
    /**
     * Last submitted search text, passed to every reload and reset to empty when the search view
     * closes.
     */
    private String keyword = "";
    private boolean duplicateRemoval = true;//插入数据库时，检查新数据是否在数据库中已经存在，true为检查,false为不检查
    private DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tel_directory);
        setTitle("通讯录", true);
        initView();
        loadContacts(keyword);
    }

    /**
     * Linear scan of the sorted list that returns the index of the first contact whose first
     * letter equals the touched letter, or -1 when none matches. For example, with letters [A, A,
     * B], the letter "B" gives 2.
     */
    private int findLetterPosition(String letter) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getFirstLetter().equals(letter)) {
                return i; // 返回该字母在 RecyclerView 中的位置
            }
        }
        return -1;
    }

    private void requestContactsPermission(IPermission permission) {
        XXPermissions.with(this).permission(permission).interceptor(new PermissionInterceptor())
                .request(new OnPermissionCallback() {
                    @Override
                    public void onResult(List<IPermission> granted, List<IPermission> denied) {
                        // Reloads only when read-contacts is among the granted permissions; on
                        // denial the no-permission view stays in place.
                        if (granted.contains(PermissionLists.getReadContactsPermission())) {
                            loadContacts(keyword);
                        }
                    }
                });
    }

    private void showImportResult(List<Contact> duplicates, int successCount) {
        dismissLoading();
        showCompleteDialog(duplicates, successCount);
    }


    /**
     * Runs on the database executor so the DAO calls stay off the UI thread, and the result is
     * posted back with runOnUiThread. The lead is inserted first so every contact can carry its
     * generated row id. Only the first phone number of each contact is kept, and a contact with no
     * number gets no phone set.
     */
    private void importContacts(String name, List<ContactInfo> selectedItems) {
        Lead lead = new Lead(name);
        long leadId = databaseHelper.getDatabase().leadDao().insert(lead);
        lead.setId(leadId);
        List<Contact> duplicates = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            Contact contact = new Contact();
            contact.setLeadId(leadId);
            if (!selectedItems.get(i).getPhoneNumbers().isEmpty()) {
                contact.setPhone(selectedItems.get(i).getPhoneNumbers().get(0));
            }
            contact.setAddress(selectedItems.get(i).getAddress());
            contact.setCompany(selectedItems.get(i).getCompany());
            contact.setName(selectedItems.get(i).getName());
            contact.setRemark(selectedItems.get(i).getRemarks());
            // Each insert happens before the next lookup, so two selected contacts with the same
            // number count as one insert plus one duplicate. A contact whose number already exists
            // is not inserted, and the stored record is collected instead.
            if (duplicateRemoval) {
                Contact contac = databaseHelper.getDatabase().contactDao().queryByPhone(contact.getPhone());
                if (contac != null) {
                    duplicates.add(contac);
                } else {
                    databaseHelper.getDatabase().contactDao().insert(contact);
                }
            } else {
                databaseHelper.getDatabase().contactDao().insert(contact);
            }
        }
        // For example, 5 selected with 2 duplicates gives 3. When every contact was a duplicate
        // the count is 0, and the lead row is deleted so that no lead without contacts is left.
        int successCount = selectedItems.size() - duplicates.size();
        if (successCount == 0) {
            databaseHelper.getDatabase().leadDao().delete(lead);
        }
        runOnUiThread(() -> showImportResult(duplicates, successCount));
    }

    private void onImportNameConfirmed(EditText name, DialogInterface dialog, int which) {
        // The entered text is trimmed before it becomes the lead name.
        String str = name.getText().toString().trim();
        saveContacts(str);
    }


    private void loadContacts(String keyword) {
        if (XXPermissions.isGrantedPermission(this, PermissionLists.getReadContactsPermission())) {
            // The list is emptied and the adapter refreshed before the query starts, so old
            // results disappear while the loading view shows.
            list.clear();
            adapter.updateData(keyword);
            adapter.notifyDataSetChanged();//进行刷新，先清空之前的数据
            customView.setViewType(CustomView.ViewType.LOADING);
            new ContactsQueryTask(this).fetchContacts(keyword, new ContactsQueryTask.ContactsFetchCallback() {
                @Override
                public void onContactsFetched(List<ContactInfo> contacts) {
                    // Results are appended to the emptied list. An empty result switches to the
                    // empty view; otherwise the list is sorted by ContactInfo's natural order,
                    // which the first-letter lookups scan.
                    list.addAll(contacts);
                    adapter.clearSelections();
                    if (list.size() == 0) {
                        customView.setViewType(CustomView.ViewType.EMPTY_VIEW);
                    } else {
                        Collections.sort(list);
                    }
                    // Earlier selections were cleared just above, and the select-all box state is
                    // then reapplied to the new rows so that the box and the selection agree
                    // before the button count updates.
                    adapter.selectAll(cb_all.isChecked());
                    adapter.notifyDataSetChanged();
                    updateButton();
                }
            });
        } else {
            // Without the permission, the explanation text for read-contacts is put on the empty
            // view, and tapping that view triggers the permission request.
            customView.setPermissionText(PermissionDescriptionConvert.getPermissionExplanation(this, PermissionLists.getReadContactsPermission().getPermissionName()));
            customView.setViewType(CustomView.ViewType.NO_PERMISSION_VIEW);
        }
    }

    /**
     * 保存按钮点击事件
     */
    public void onSaveClicked() {
        List<ContactInfo> selectedIndices = adapter.getSelectedItems();
        if (selectedIndices.size() > 0) {
            showAddDialog();
        } else {
            ToastUtils.showLong("请至少选择一个号码");
        }
    }

    private void saveContacts(String name) {
        // The selection is re-read when the name is confirmed, and this list is the one passed
        // into the background import.
        List<ContactInfo> selectedItems = adapter.getSelectedItems();
        if (selectedItems.isEmpty()) {
            return;
        }
        showLoading("正在导入");
        databaseHelper.execute(() -> importContacts(name, selectedItems));
    }

    private void showAddDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_input, null);
        EditText editText = view.findViewById(R.id.et_input);
        editText.setText("通讯录导入");
        editText.setHint("请输入线索名称");

        // 创建对话框
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("线索名称")
                .setView(view)
                .setPositiveButton("开始导入", (dialog1, which) -> onImportNameConfirmed(editText, dialog1, which))
                .setNegativeButton("取消", null)
                .create();
        dialog.show();


        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Starts enabled because the field is prefilled; the watcher below disables the button
        // whenever the text becomes empty.
        positiveButton.setEnabled(true); // 初始状态

        // 监听输入框变化以启用/禁用确认按钮
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                positiveButton.setEnabled(!StringUtils.isEmpty(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    private void showCompleteDialog(List<Contact> duplicates, int successCount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // successCount counts inserted contacts, and the message and neutral button show how many
        // were skipped as duplicates.
        builder.setTitle("成功导入" + successCount + "个");
        builder.setMessage("重复号码" + duplicates.size() + "个");
        if (!duplicates.isEmpty()) {
            // 显示按钮并创建按钮实例
            builder.setNeutralButton("重复号码" + duplicates.size() + "个", null);
        }
        builder.setNegativeButton("完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        // 创建并显示对话框
        AlertDialog dialog = builder.create();
        dialog.show();
        // The dialog cannot be cancelled by an outside touch or by back, so the only ways out are
        // 完成, which also finishes the activity, and the duplicates button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // 获取中性按钮并添加自定义点击事件
        Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        // Replacing the button's own click listener after show() keeps the result dialog open when
        // it is pressed, so the duplicate list opens on top of it.
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示自定义的对话框
                showCustomDialog(duplicates);
            }
        });
    }

    private void showCustomDialog(List<Contact> duplicateList) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_event);
        dialog.setCancelable(true);
        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        ContactAdapter adapter = new ContactAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration verticalDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        verticalDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.divider_light)));
        recyclerView.addItemDecoration(verticalDecoration);
        recyclerView.setAdapter(adapter);
        // The duplicate list holds the stored records found by phone number, not the selected
        // contacts that matched them.
        adapter.setList(duplicateList);
        // Copies the window's current attributes and widens them to full width; they are applied
        // only after dialog.show() below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 获取关闭按钮并添加点击事件
        View buttonClose = dialog.findViewById(R.id.bt_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss(); // 关闭对话框
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(params);
    }

    private void updateButton() {
        int count = adapter.getSelectedItemCount();
        // The label shows the selected count, and the button is disabled at zero so an empty
        // import cannot be started.
        mb_save.setText("确定（" + count + "人）");
        mb_save.setEnabled(count != 0);
    }

    @Override
    public void initView() {
        databaseHelper = DatabaseHelper.getInstance(this);
        customView = new CustomView(this);
        customView.setCustomViewClickListener(new CustomView.OnCustomViewClickListener() {
            @Override
            public void onCustomViewClick(CustomView.ViewType viewType) {
                requestContactsPermission(PermissionLists.getReadContactsPermission());
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter shares the list field, so loadContacts changes the displayed rows directly.
        adapter = new ContactsMultiSelectAdapter(list);
        adapter.setEmptyView(customView);
        DividerItemDecoration verticalDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        verticalDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.divider_light)));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Qualified with the outer class because the callback parameter named adapter
                // hides the field.
                TelDirectoryActivity.this.adapter.toggleSelection(position);
                updateButton();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps the side bar's highlighted letter matched to the topmost visible contact
                // as the list scrolls.
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItemPosition < list.size()) {
                    String firstLetter = list.get(firstVisibleItemPosition).getFirstLetter();
                    // 根据当前位置的字母调整 SideGameBar 的选中状态
                    sc_game.setSelect(firstLetter);
                    sc_game.invalidate(); // 重绘侧边栏以更新选中状态
                }
            }
        });
        tv_game = findViewById(R.id.tv_game);
        sc_game = findViewById(R.id.sc_game);
        sc_game.setTextView(tv_game);
        sc_game.setOnChangeLis(new SideGameBar.OnchangeString() {
            @Override
            public void getChangeString(String string) {
                // Touching a letter on the side bar scrolls to the first contact with that letter;
                // letters with no contacts leave the position unchanged.
                int position = findLetterPosition(string);
                if (position != -1) {
                    recyclerView.scrollToPosition(position);
                }
            }

            @Override
            public void setTextShow(boolean isShow) {

            }
        });
        mb_save = findViewById(R.id.mb_save);
        mb_save.setOnClickListener(this);
        cb_all = findViewById(R.id.cb_all);
        cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Applies the box state to every row, then updates the save button count.
                adapter.selectAll(b);
                updateButton();
            }
        });
        cb = findViewById(R.id.cb);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Controls whether importContacts checks each phone number against the contact
                // table before inserting.
                duplicateRemoval = b;
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.mb_save) {
            onSaveClicked();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        final EditText editText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        editText.setHint("请输入姓名前缀或关键词");
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search view clears the keyword and reloads the full list.
                keyword = "";
                loadContacts(keyword);
                return false;
            }
        });
        //点击搜索按钮或回车触发
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Only a submitted query reloads; text changes alone do not trigger a search.
                keyword = s;
                loadContacts(keyword);
                return false;
            }

            //文本改变触发
            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        return true;
    }
}
