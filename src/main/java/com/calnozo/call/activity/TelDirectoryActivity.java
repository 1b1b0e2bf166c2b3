/*
 * Reads the device's phone numbers through the contacts provider, sorted by phonebook label, into
 * a list shown with letter headers, and returns the rows the user ticks to the calling screen. The
 * list is one instance shared with the adapter, so rows added while loading appear after the
 * single refresh that follows. The side letter bar and the scroll listener keep the list and the
 * bar in step in both directions. Tapping a row toggles its selection and updates the toolbar
 * count. Saving hands the selected rows back as an activity result.
 */
package com.calnozo.call.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnozo.call.R;
import com.calnozo.call.adapter.CopyTelDirectoryAdapter;
import test.liruimin.utils.view.SideGameBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.sql.ImportMobile;
import test.liruimin.utils.utils.RecyclerSpace;
import test.liruimin.utils.utils.ToastUtil;

/**
 * @类描述:导入电话本
 */
public class TelDirectoryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Same instance the adapter displays. Each entry's key is the first character of its phonebook
     * label, and entries sit in label order.
     */
    private List<ImportMobile> list = new ArrayList<>();
    private CopyTelDirectoryAdapter adapter;
    private RecyclerView recyclerView;
    private SideGameBar sc_game;
    private TextView tv_game, tv_save;
    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tel_directory);
        setTitle("通讯录", true);
        initView();
    }


    @Override
    public void initView() {
        tv_save = findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);
        // The layout is shared with zone.activity.TelDirectoryActivity, whose lead import controls give way to 保存 here.
        tv_save.setVisibility(View.VISIBLE);
        findViewById(R.id.cb_all).setVisibility(View.GONE);
        findViewById(R.id.cb).setVisibility(View.GONE);
        findViewById(R.id.mb_save).setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        sc_game = (SideGameBar) findViewById(R.id.sc_game);
        tv_game = (TextView) findViewById(R.id.tv_game);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        // Must exist before getPhoneContacts runs, since loading ends with
        // adapter.notifyDataSetChanged.
        adapter = new CopyTelDirectoryAdapter(R.layout.item_maillist, list);
        recyclerView.addItemDecoration(new RecyclerSpace(1));
        recyclerView.setAdapter(adapter);
        // Loads the whole address book synchronously, so the list is filled before the bar and
        // click listeners below are attached.
        getPhoneContacts();
        sc_game.setTextView(tv_game);
        sc_game.setOnChangeLis(new SideGameBar.OnchangeString() {
            @Override
            public void getChangeString(String value) {
                // Jumps to the first row of the touched letter. A letter with no contacts gives -1
                // and leaves the list where it is.
                int current = getCurrentPosition(value);
                if (current != -1)
                    recyclerView.scrollToPosition(current);
            }

            @Override
            public void setTextShow(boolean isShow) {

            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The count is rebuilt by a full scan after each toggle, so it always matches the
                // list. For example, ticking three rows shows 已选（3） in the toolbar's right text
                // view.
                list.get(position).setSelect(!list.get(position).isSelect());
                adapter.notifyItemChanged(position);
                int total = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isSelect()) {
                        total++;
                    }
                }
                tv_right_toolbar.setVisibility(View.VISIBLE);
                tv_right_toolbar.setText("已选（" + total + "）");
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //第一个可见item
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when nothing
                // is laid out, such as with an empty address book. This guard keeps list.get from
                // being called with -1.
                if (firstPosition < 0) {
                    return;
                }
                // Highlights the letter of the top visible row on the side bar. The invalidate
                // call redraws the bar with that letter.
                String key = list.get(firstPosition).getKey();
                sc_game.setSelect(key);
                sc_game.invalidate();
            }
        });
    }


    @Override
    public void initParams(Bundle parm) {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                save();
                break;
            default:
                break;
        }
    }

    /**
     * Collects the selected rows in list order. It finishes with RESULT_OK only when at least one
     * row is ticked. Otherwise it shows a toast and the screen stays open.
     */
    private void save() {
        List<ImportMobile> imports = new ArrayList<>();
        for (int i=0;i<list.size();i++){
            if(list.get(i).isSelect()){
                imports.add(list.get(i));
            }
        }
        if (imports.size() > 0) {
            Intent intent = new Intent();
            // The ArrayList is serializable, but the extra can only be written if each
            // ImportMobile element is as well.
            intent.putExtra("phones", (Serializable) imports);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtil.show(getApplicationContext(), "请至少选择一个号码");
        }
    }


    /**
     * 索引接口的回调,根据索引字符返回对应的集合位置
     */
    private int getCurrentPosition(String target) {
        // A linear scan that returns the first match. Because rows are sorted by label, that match
        // is the top row of the letter's group.
        for (int i = 0; i < list.size(); i++) {
            String header = list.get(i).getKey();
            if (header.equals(target)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取当前设备通讯录信息
     */
    private void getPhoneContacts() {

        ContentResolver resolver = this.getContentResolver();
        // Queries one row per phone number, with the columns read by index below: 0 is the name, 1
        // the number, 3 the label. Sorting by phonebook_label keeps rows with the same letter next
        // to each other.
        Cursor phoneCursor = resolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        "phonebook_label"}, null, null,
                "phonebook_label");
        while (phoneCursor.moveToNext()) {
            // 拿到联系人姓名
            String name = phoneCursor.getString(0);
            String number = phoneCursor.getString(1);
            String key = phoneCursor.getString(3);
            // Drops everything up to and including the first "+86". For example, "+8613800000000"
            // becomes "13800000000".
            if (number.contains("+86")) {
                int index = number.indexOf("+86");
                number = number.substring(index + 3, number.length());
            }

            ImportMobile mobile = new ImportMobile();
            mobile.setName(name);
            mobile.setMobileNumber(number);
            mobile.setKey(key.substring(0, 1));
            list.add(mobile);
        }
        adapter.notifyDataSetChanged();
        try {
            phoneCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
