/*
 * Lets the user view, rename and add call tags for one of two statuses chosen with a radio group.
 * reloadTags passes loadTagsByStatus to DatabaseHelper.execute; it maps the checked button to
 * status 1 or 2, reads the matching tags from callTagDao and posts showTags to the UI thread to
 * refill the list the adapter holds. Tapping a tag opens an edit dialog, and the menu's add action
 * opens an add dialog; both save through the DAO and then call reloadTags again, so the grid
 * always reflects the stored rows.
 */
package com.calnozo.call.zone.cursor;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnozo.call.R;
import com.calnozo.call.zone.adapter.CallTagAdapter;
import com.calnozo.call.zone.room.DatabaseHelper;
import com.calnozo.call.zone.room.entity.CallTag;

import java.util.ArrayList;
import java.util.List;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.utils.RecyclerSpace;

public class CallTagManageActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private RadioGroup rgStatus;

    /**
     * Shared with the adapter; showTags refills it in place, and positions from click callbacks
     * index into it.
     */
    private List<CallTag> tags;
    private CallTagAdapter adapter;
    private DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_tag_manage);

        initView();
        reloadTags();
    }

    @Override
    public void initView() {
        setTitle("自定义标签", true);

        recyclerView = findViewById(R.id.recycler_view);
        rgStatus = findViewById(R.id.rg_status);
        tags = new ArrayList<>();

        adapter = new CallTagAdapter(R.layout.item_tag_match, tags);

        // Three tags per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new RecyclerSpace(8));
        recyclerView.setAdapter(adapter);

        databaseHelper = DatabaseHelper.getInstance(this);

        adapter.setOnItemClickListener((adapter, view, position) -> {
            onTagClicked(adapter, view, position);
        });
        adapter.setOnItemLongClickListener((adapter, view, position) -> {
            return onTagLongClicked(adapter, view, position);
        });

        // Any change of the checked status reloads the grid for the new status.
        rgStatus.setOnCheckedChangeListener((group, checkedId) -> {
            onStatusChanged(group, checkedId);
        });
    }

    private void onStatusChanged(RadioGroup group, int checkedId) {
        reloadTags();
    }

    /**
     * Returning true consumes the long press, so nothing else handles it.
     */
    private static boolean onTagLongClicked(BaseQuickAdapter adapter, View view, int position) {
        return true;
    }

    private void onTagClicked(BaseQuickAdapter adapter, View view, int position) {
        CallTag tag = tags.get(position);
        showEditTagDialog(tag);
    }

    private void reloadTags() {
        databaseHelper.execute(this::loadTagsByStatus);
    }

    private void loadTagsByStatus() {
        // rb_unconnected maps to status 1 and any other checked button to 2; onOptionsItemSelected
        // uses the same rule when adding.
        int status = rgStatus.getCheckedRadioButtonId() == R.id.rb_unconnected ? 1 : 2;
        List<CallTag> list = databaseHelper
                .getDatabase()
                .callTagDao()
                .getTagsByStatus(status);
        runOnUiThread(() -> showTags(list));
    }

    private void showTags(List<CallTag> tagList) {
        tags.clear();
        tags.addAll(tagList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Edits the given tag object in place and writes it back with callTagDao().update.
     */
    private void showEditTagDialog(CallTag tag) {
        View v = getLayoutInflater().inflate(R.layout.dialog_edit_tag, null);
        EditText et = v.findViewById(R.id.et_name);
        // Names are capped at 10 characters and kept to one line.
        et.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(10)});
        et.setSingleLine(true);
        et.setMaxLines(1);

        et.setText(tag.getName());

        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("编辑标签")
                .setView(v)
                .setPositiveButton("确定", (dialog, which) -> {
                    String name = et.getText().toString().trim();
                    // Returning here only skips the save; the dialog still closes after the button
                    // is pressed.
                    if (name.isEmpty()) {
                        Toast.makeText(this, "请输入标签名称", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The name is set on the object already in tags, so it changes in memory
                    // before the database write finishes.
                    tag.setName(name);
                    databaseHelper.execute(() -> {
                        databaseHelper.getDatabase().callTagDao().update(tag);
                        // Reloading inside the same task runs it only after the update has been
                        // issued.
                        reloadTags();
                    });
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Creates a tag with the entered name and the given status, inserts it, then reloads the grid.
     */
    private void showAddTagDialog(int status) {
        View v = getLayoutInflater().inflate(R.layout.dialog_edit_tag, null);
        EditText et = v.findViewById(R.id.et_name);
        et.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(10)});
        et.setSingleLine(true);
        et.setMaxLines(1);

        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("添加标签")
                .setView(v)
                .setPositiveButton("确定", (dialog, which) -> {
                    String name = et.getText().toString().trim();
                    if (name.isEmpty()) {
                        Toast.makeText(this, "请输入标签名称", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    CallTag tag = new CallTag();
                    tag.setName(name);
                    tag.setStatus(status);
                    databaseHelper.execute(() -> {
                        databaseHelper.getDatabase().callTagDao().insert(tag);
                        reloadTags();
                    });
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_call_tag_manage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            // The limit counts only the tags currently shown, i.e. those of the checked status, so
            // each status can hold up to 6.
            if (tags.size() >= 6) {
                toast("不可以超过6个标签");
                return true;
            }
            showAddTagDialog(rgStatus.getCheckedRadioButtonId() == R.id.rb_unconnected ? 1 : 2);
            return true;
        }
        // Items other than add fall through to the base handling.
        return super.onOptionsItemSelected(item);
    }


}
