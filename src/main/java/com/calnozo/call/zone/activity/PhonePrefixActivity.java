/*
 * Lists the phone number prefixes held by the database behind DatabaseHelper and lets the user
 * add, edit and delete them through dialogs. Every DAO call is wrapped in databaseHelper.execute,
 * and changes to the list and adapter are posted back with runOnUiThread. Adding re-reads the
 * whole table, while editing and deleting change the in-memory list at the tapped position and
 * notify only that row. The prefixes list backs PrefixAdapter and is only changed in place.
 */
package com.calnozo.call.zone.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnozo.call.R;
import com.calnozo.call.zone.adapter.PrefixAdapter;
import com.calnozo.call.zone.room.DatabaseHelper;
import com.calnozo.call.zone.room.entity.Prefix;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.utils.StringUtils;
import test.liruimin.utils.view.CustomView;

public class PhonePrefixActivity extends BaseActivity {

    /**
     * Refilled by showPrefixes and shrunk by removePrefixAt, both run through runOnUiThread;
     * saveEdit changes an element's title in place before the update is stored.
     */
    private java.util.List<Prefix> prefixes = new ArrayList<>();
    private PrefixAdapter prefixAdapter;

    /**
     * Set in initView, which onCreate calls before the first reload, since every query goes
     * through it.
     */
    private DatabaseHelper databaseHelper;


    // 查询数据
    private void queryPrefixes() {
        // Runs inside databaseHelper.execute (see reloadPrefixes) and hands the result to the UI
        // thread, where the adapter is updated.
        java.util.List<Prefix> allPrefixes = databaseHelper.getDatabase().prefixDao().getAllPrefixes();
        runOnUiThread(() -> showPrefixes(allPrefixes));
    }


    // 显示数据
    private void showPrefixes(java.util.List<Prefix> allPrefixes) {
        // Replaces the contents rather than the list object, so the list the adapter was built
        // with stays the one being shown.
        prefixes.clear();
        prefixes.addAll(allPrefixes);
        prefixAdapter.notifyDataSetChanged();
    }


    /**
     * The add button starts disabled and the watcher enables it only for non-empty text, so an
     * empty prefix cannot be saved; input is numeric, single-line and at most 11 characters.
     */
    private void showAddDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_edittext, null);
        EditText editText = view.findViewById(R.id.et);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setHint("号码前缀");

        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        editText.setSingleLine(true);
        editText.setMaxLines(1);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("添加前缀")
                .setView(view)
                .setNegativeButton("取消", PhonePrefixActivity::dismissAddDialog)
                .setPositiveButton("添加", (dialogInterface, i) -> saveNewPrefix(editText, dialogInterface, i));

        AlertDialog dialog = builder.show();

        // getButton is called after show() because an AlertDialog creates its buttons only when
        // shown.
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);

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


    private static void dismissAddDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Builds a new Prefix from the typed text and a true flag; the insert and the full reload that
     * follows run through execute.
     */
    private void saveNewPrefix(EditText editText, DialogInterface dialogInterface, int i) {
        String title = editText.getText().toString();
        Prefix prefix = new Prefix(title, true);

        databaseHelper.execute(() -> insertPrefix(prefix));
        dialogInterface.dismiss();

    }

    private void insertPrefix(Prefix prefix) {
        databaseHelper.getDatabase().prefixDao().insert(prefix);
        // After inserting, the whole table is read again instead of appending locally, so the new
        // row appears in the order getAllPrefixes returns.
        reloadPrefixes();

    }

    /**
     * Sets up the list with a light divider and an empty view, and routes a row tap to editing and
     * a child-view tap to deletion; which child views count as clickable is decided inside
     * PrefixAdapter.
     */
    private void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        //初始化适配器
        prefixAdapter = new PrefixAdapter(this, R.layout.item_prefix, prefixes);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // 创建分隔线对象
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);

        // 设置分隔线样式
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.divider_light)));
        //条目加分割线
        recyclerView.addItemDecoration(dividerItemDecoration);
        prefixAdapter.setEmptyView(new CustomView(this, "空空如也"));

        recyclerView.setAdapter(prefixAdapter);
        // 给RecyclerView的Item添加删除事件点击监听。

        prefixAdapter.setOnItemClickListener((adapter, view, position) -> onPrefixClicked(adapter, view, position));
        prefixAdapter.setOnItemChildClickListener((adapter, view, position) -> onPrefixChildClicked(adapter, view, position));
    }

    private void onPrefixChildClicked(BaseQuickAdapter adapter, View view, int position) {
        showDeleteDialog(position);
    }

    private void onPrefixClicked(BaseQuickAdapter adapter, View view, int position) {
        showEditDialog(position);
    }

    /**
     * Unlike the add dialog, the save button starts enabled because the field is pre-filled with
     * the current title; the watcher is attached after setText, so only later edits can disable
     * it, e.g. by clearing the field.
     */
    private void showEditDialog(int position) {

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_edittext, null);
        EditText editText = view.findViewById(R.id.et);

        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        Prefix prefix = prefixes.get(position);
        editText.setText(prefix.getTitle());
        editText.setHint("号码前缀");

        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        editText.setSingleLine(true);
        editText.setMaxLines(1);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("修改前缀")
                .setView(view)
                .setNegativeButton("取消", PhonePrefixActivity::dismissEditDialog)
                .setPositiveButton("修改", (dialogInterface, i) -> saveEdit(editText, position, dialogInterface, i));

        AlertDialog dialog = builder.show();

        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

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

    /**
     * Sets the new title on the same object held in the list, so once the update is written the
     * row can be refreshed by the position captured when the dialog opened.
     */
    private void saveEdit(EditText editText, int position, DialogInterface dialogInterface, int i) {
        String title = editText.getText().toString();

        Prefix prefix = prefixes.get(position);
        prefix.setTitle(title);
        databaseHelper.execute(() -> updatePrefix(prefix, position));
        dialogInterface.dismiss();

    }

    private void updatePrefix(Prefix prefix, int position) {
        databaseHelper.getDatabase().prefixDao().update(prefix);
        runOnUiThread(() -> prefixAdapter.notifyItemChanged(position));

    }


    private static void dismissEditDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();

    }

    private void showDeleteDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("删除？")
                .setNegativeButton("取消", PhonePrefixActivity::dismissDeleteDialog)
                .setPositiveButton("删除", (dialogInterface, i) -> confirmDelete(position, dialogInterface, i));

        builder.show();

    }

    /**
     * The Prefix is looked up on the UI thread before the delete is scheduled; the database row is
     * deleted by its id, and the list entry is then removed at the captured position.
     */
    private void confirmDelete(int position, DialogInterface dialogInterface, int i) {
        Prefix prefix = prefixes.get(position);
        databaseHelper.execute(() -> deletePrefix(prefix, position));
        dialogInterface.dismiss();


    }

    private void deletePrefix(Prefix prefix, int position) {
        databaseHelper.getDatabase().prefixDao().deleteById(prefix.getId());
        runOnUiThread(() -> removePrefixAt(position));
    }

    private static void dismissDeleteDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * initView must run first to set databaseHelper, and the adapter must exist before
     * reloadPrefixes so that showPrefixes has something to notify.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_prefixer);

        setTitle("号码前缀", true);
        initView();
        //初始化布局
        setupRecyclerView();
        reloadPrefixes();
    }


    @Override
    public void initView() {

        databaseHelper = DatabaseHelper.getInstance(this);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_tag, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base handler runs first; every item then returns true, and only action_add opens the
        // add dialog.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.action_add) {
            showAddDialog();
        }
        return true;
    }

    private void reloadPrefixes() {
        // Schedules queryPrefixes through execute; used at startup and after each insert.
        databaseHelper.execute(() -> queryPrefixes());
    }


    private void removePrefixAt(int index) {
        prefixes.remove(index);
        prefixAdapter.notifyItemRemoved(index);
    }


}
