/*
 * Shows the contacts that are not yet in any group, lets the user tick several of them, and adds
 * the ticked ones to the group whose id arrives in the launching intent. `loadContacts` needs
 * read-contacts permission; it clears `list`, queries with the current `keyword`, and fills `list`
 * and refreshes the adapter when the callback returns. The search box, the empty view's retry
 * click and a granted read permission all lead back into `loadContacts`. The add button needs
 * write-contacts permission and calls `addSelectedContactsToGroup`, which ends in
 * `onAddContactsResult`; that returns RESULT_OK and closes the screen.
 */
package com.calnozo.call.zone.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.material.button.MaterialButton;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.calnozo.call.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.contacts.ContactsGroupsTask;
import test.liruimin.utils.contacts.ContactsQueryTask;
import test.liruimin.utils.contacts.adapter.ContactsMultiSelectAdapter;
import test.liruimin.utils.permission.PermissionDescriptionConvert;
import test.liruimin.utils.permission.PermissionInterceptor;
import test.liruimin.utils.view.CustomView;
import test.liruimin.utils.view.SideGameBar;

/**
 * 类描述：显示未分组的联系人进行群组分配
 */
public class SelectContactsToGroupActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SideGameBar sc_game;
    private TextView tv_game;
    private CustomView customView;
    /**
     * The activity clears, fills and sorts this list and then notifies the adapter; the scroll
     * listener and the letter search index into it.
     */
    private List<ContactInfo> list = new ArrayList<>();
    private ContactsMultiSelectAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ContactsQueryTask contactsQueryTask;
    private ContactsGroupsTask contactsGroupsTask;
    /**
     * Target group id, read from the "groupId" extra; it is 0 when the extra is absent.
     */
    private long groupId;
    private String keyword = "";
    /**
     * Counts calls to `loadContacts`; a query callback whose captured number no longer matches a
     * newer call is ignored.
     */
    private int loadGeneration;
    private MaterialButton mb_add;

    @Override
    public void initView() {
        customView = new CustomView(this);
        // The empty view serves as the retry button: asking again for read permission reloads the
        // list if it is granted.
        customView.setCustomViewClickListener(new CustomView.OnCustomViewClickListener() {
            @Override
            public void onCustomViewClick(CustomView.ViewType viewType) {
                //刷新数据
                requestPermission(PermissionLists.getReadContactsPermission());
            }
        });
        sc_game = findViewById(R.id.sc_game);
        tv_game = findViewById(R.id.tv_game);
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ContactsMultiSelectAdapter(list);
        adapter.setEmptyView(customView); //设置空布局
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.divider_light)));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // The outer adapter field is named explicitly because the callback parameter of
                // the same name hides it.
                SelectContactsToGroupActivity.this.adapter.toggleSelection(position);
                updateButton();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The side letter bar follows the scroll, highlighting the first letter of the
                // topmost visible contact.
                int index = layoutManager.findFirstVisibleItemPosition();
                if (index < list.size()) {
                    String firstLetter = list.get(index).getFirstLetter();
                    sc_game.setSelect(firstLetter);
                    sc_game.invalidate();
                }
            }

        });
        sc_game.setTextView(tv_game);
        sc_game.setOnChangeLis(new SideGameBar.OnchangeString() {
            @Override
            public void setTextShow(boolean isVisible) {
            }

            @Override
            public void getChangeString(String firstLetter) {
                // Tapping a letter on the side bar jumps to the first contact with that letter,
                // and nothing moves if there is no such contact.
                int position = findPositionByLetter(firstLetter);
                if (position != -1) {
                    recyclerView.scrollToPosition(position);
                }
            }
        });
        mb_add = findViewById(R.id.mb_add);
        mb_add.setOnClickListener(this);
        RadioGroup radioGroup = findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The quick choices select 50, 100 or all contacts; any other id returns early, so
                // the button is left as it was.
                if (checkedId == R.id.radioButton50) {
                    adapter.select(50);
                } else if (checkedId == R.id.radioButton100) {
                    adapter.select(100);
                } else if (checkedId == R.id.radioButtonAll) {
                    adapter.selectAll(true);
                } else {
                    return;
                }
                updateButton();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.mb_add) {
            addSelectedContactsToGroup();
        }
    }

    /**
     * Linear scan that returns the index of the first entry whose first letter equals the
     * argument, or -1. Because the list is sorted after loading, this is the start of that
     * letter's block: with letters [A, B, B, C] and "B" it returns 1.
     */
    private int findPositionByLetter(String firstLetter) {
        int position = -1;
        for (int i = 0; i < list.size(); i++) {
            ContactInfo contactInfo = list.get(i);
            if (contactInfo.getFirstLetter().equals(firstLetter)) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contacts_to_group);
        // `initView` has to run before `loadContacts`, because loading uses the adapter and empty
        // view that it creates.
        groupId = getIntent().getLongExtra("groupId", 0);
        contactsQueryTask = new ContactsQueryTask(this);//联系人数据查询
        contactsGroupsTask = new ContactsGroupsTask(this);
        setTitle("选择联系人", true);
        initView();
        loadContacts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //得到menu,view; 设置你要的搜索栏的样式
        getMenuInflater().inflate(R.menu.search, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        //重置搜索框得提示
        SearchView.SearchAutoComplete searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setHint("请输入姓名前缀或关键词");
        //设置搜索后得点击监听
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //关闭搜索监听
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            // Closing the search clears the keyword and reloads the unfiltered list; returning
            // false keeps the SearchView's default close behaviour.
            @Override
            public boolean onClose() {
                //显示全部数据
                keyword = "";
                loadContacts();
                return false;
            }
        });
        //搜索文字得监听
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only a submitted query reloads the list; typing alone (`onQueryTextChange`) does
                // not filter anything.
                keyword = query;
                loadContacts();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    private void addSelectedContactsToGroup() {
        //再次获取写联系人权限
        if (XXPermissions.isGrantedPermission(this, PermissionLists.getWriteContactsPermission())) {
            showLoading("正在添加，请稍等...");
            // The selection is read before the asynchronous call, and the callback reports the
            // number of contacts that were added.
            List<ContactInfo> contactInfoList = adapter.getSelectedItems();
            contactsGroupsTask.addContactsToGroup(groupId, contactInfoList, integer -> onAddContactsResult(integer)
            );
        } else {
            requestPermission(PermissionLists.getWriteContactsPermission());
        }
    }

    private void requestPermission(IPermission iPermission) {
        XXPermissions.with(this)
                .permission(iPermission)
                .interceptor(new PermissionInterceptor())
                .request(new OnPermissionCallback() {
                    @Override
                    public void onResult(List<IPermission> grantedList, List<IPermission> deniedList) {
                        // Read permission is checked first, so the callback reloads the list when
                        // read is granted and runs the add only when just write is in the granted
                        // list.
                        if (grantedList.contains(PermissionLists.getReadContactsPermission())) {
                            //加载联系人
                            loadContacts();
                        } else if (grantedList.contains(PermissionLists.getWriteContactsPermission())) {
                            //添加联系人
                            addSelectedContactsToGroup();
                        }
                    }
                });
    }

    /**
     * Runs when the add finishes: it hides the spinner, shows the count, returns RESULT_OK to the
     * caller and closes the activity.
     */
    private void onAddContactsResult(Integer num) {
        dismissLoading();
        toast("成功添加 " + num + " 个联系人到群组");
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void loadContacts() {
        if (XXPermissions.isGrantedPermission(this, PermissionLists.getReadContactsPermission())) {
            // The old rows are cleared and the empty view is switched to its loading state at
            // once, so stale contacts are not shown while the query runs.
            list.clear();
            adapter.updateData(keyword);
            adapter.notifyDataSetChanged();
            customView.setViewType(CustomView.ViewType.LOADING);
            // The generation is captured before the query starts. If the user submits "a" and then
            // "ab", the callback for "a" sees 1 != 2 and is dropped, so results from two queries
            // never mix.
            final int generation = ++loadGeneration;
            contactsQueryTask.getUngroupedContacts(keyword, new ContactsQueryTask.ContactsFetchCallback() {
                @Override
                public void onContactsFetched(List<ContactInfo> contactsList) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    list.addAll(contactsList);
                    // Selections are cleared because their positions would not match the newly
                    // loaded and sorted rows.
                    adapter.clearSelections();
                    // An empty result switches to the empty state; sorting is needed only when
                    // there are rows, and it orders them for the letter bar and the letter search.
                    if (list.size() == 0) {
                        customView.setViewType(CustomView.ViewType.EMPTY_VIEW);
                    } else {
                        Collections.sort(list); //排序
                    }
                    adapter.notifyDataSetChanged();
                    updateButton();
                }
            });
        } else {
            // Without read permission the list is not touched, and the empty view shows why the
            // permission is needed.
            String explanation = PermissionDescriptionConvert.getPermissionExplanation(this, PermissionLists.getReadContactsPermission().getPermissionName());
            customView.setPermissionText(explanation);
            customView.setViewType(CustomView.ViewType.NO_PERMISSION_VIEW);
        }
    }

    /**
     * The label shows the current selection count, for example "添加（3人）" for three contacts, and
     * the button is disabled at zero so that an empty add cannot start.
     */
    private void updateButton() {
        int count = adapter.getSelectedItemCount();
        mb_add.setText("添加（" + count + "人）");
        if (count == 0) {
            mb_add.setEnabled(false);
        } else {
            mb_add.setEnabled(true);
        }
    }
}
