/*
 * Loads phone contacts from a txt or Excel file passed as the intent's data URI, or from one or
 * more image paths read by OCR, and shows them as a selectable list that can be saved under a new
 * lead in the local database. onCreate builds the views and then initData picks the source; each
 * parse result fills allList with every row and list with the rows currently shown, which is also
 * the list the adapter was built on. The radio group rebuilds list from allList by number type,
 * and the checkbox sets duplicateRemoval. Saving needs a login token and a lead name, then inserts
 * on the database helper's executor and reports the counts on the UI thread.
 */
package com.calnozo.call.zone.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.button.MaterialButton;
import com.calnozo.call.R;
import com.calnozo.call.app.MyApplication;
import com.calnozo.call.mine.LoginActivity;
import com.calnozo.call.zone.adapter.ContactAdapter;
import com.calnozo.call.zone.adapter.ContactPickAdapter;
import com.calnozo.call.zone.room.DatabaseHelper;
import com.calnozo.call.zone.room.entity.Contact;
import com.calnozo.call.zone.room.entity.Lead;
import com.calnozo.call.zone.utils.PaddleOcrImageProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.excel.BottomSheetParseException;
import test.liruimin.utils.excel.ExcelParserTask;
import test.liruimin.utils.txt.TxtParserTask;
import test.liruimin.utils.utils.MyUtils;
import test.liruimin.utils.utils.StringUtils;
import test.liruimin.utils.view.CustomView;

public class ScreeningNumberActivity extends BaseActivity {

    private MaterialButton mb_save;
    private CheckBox cb;//是否去重
    private RadioGroup rg;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ContactPickAdapter adapter;
    private DatabaseHelper databaseHelper;

    /**
     * Full result of the last parse; the radio filters read from it and never change it, so
     * switching filters can always restore every row.
     */
    private List<Contact> allList = new ArrayList<>();
    /**
     * Rows currently shown; it is cleared and refilled in place rather than replaced, and
     * saveContacts only saves what the adapter reports as selected from these rows.
     */
    private List<Contact> list = new ArrayList<>();
    /**
     * Default lead name offered in the name dialog: the file name without its extension for file
     * imports, or a fixed label for image recognition.
     */
    private String leadName = "";
    /**
     * Filled once in initData and read again on every recognition attempt, so retrying from the
     * error dialog reuses the same images.
     */
    private final ArrayList<String> sourceImagePaths = new ArrayList<>();
    /**
     * Starts true and changes only through the checkbox listener, so the checkbox's initial state
     * in the layout is not read here.
     */
    private boolean duplicateRemoval = true;

    /**
     * Shows a counter only for batches, e.g. (2, 5) gives "…（2/5）…", while a single image gets the
     * plain text.
     */
    private String getFastRecognitionLoadingText( int currentIndex, int totalCount) {
        if (totalCount > 1) {
            return "正在极速识别图片（" + currentIndex + "/" + totalCount + "）...";
        }
        return "正在极速识别图片...";
    }

    /**
     * Tries three name sources in order: a displayName query parameter, the provider's
     * DISPLAY_NAME column for content URIs, then the last path segment. It then strips only the
     * last extension, so "list.backup.xlsx" gives "list.backup", while a name whose only dot is at
     * index 0 is kept whole; with no name at all it returns "".
     */
    private String getFileNameFromUri(Uri uri) {
        String name = uri.getQueryParameter("displayName");
        if (StringUtils.isEmpty(name)) {
            name = null;
        }
        if (StringUtils.isEmpty(name) && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Query failures are swallowed so the path-segment fallback below still gets a chance.
            try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex >= 0) {
                        name = cursor.getString(nameIndex);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        if (StringUtils.isEmpty(name) && !StringUtils.isEmpty(uri.getPath())) {
            // With no slash in the path, lastIndexOf gives -1 and the whole path is kept.
            name = uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1);
        }
        if (StringUtils.isEmpty(name)) {
            return "";
        }
        int dotIndex = name.lastIndexOf(".");
        return dotIndex > 0 ? name.substring(0, dotIndex) : name;
    }

    /**
     * Keeps landline-shaped numbers: an optional area code of 0 plus two or three digits and an
     * optional dash, then seven or eight digits. After all whitespace is removed, "010 12345678"
     * matches, while an 11-digit mobile number fails because without the 0 prefix only 7 or 8
     * digits are allowed.
     */
    private List<Contact> getFixedPhone(List<Contact> list) {
        List<Contact> listPhone = new ArrayList<>();
        for (Contact contact : list) {
            String v = contact.getPhone().replaceAll("\\s*", "");
            Matcher m = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}$").matcher(v);
            if (m.matches()) {  //判断是否为固话
                listPhone.add(contact);
            }
        }
        return listPhone;
    }

    /**
     * A data URI takes priority, and image extras are read only when there is none. File types
     * other than txt, xls and xlsx do nothing, so the empty view stays. An undetected type shows
     * the help sheet instead.
     */
    private void initData() {
        Uri path = getIntent().getData();
        if (path != null) {
            leadName = getFileNameFromUri(path);
            String type = MyUtils.getFileType(this, path);
            if (!StringUtils.isEmpty(type)) {
                switch (type) {
                    case "txt" -> {
                        parseTxt(path);
                    }
                    case "xls", "xlsx" -> {
                        parseExcel(path, type);
                    }
                }
            } else {
                showBottomSheet("请更换文件导入方式", path + "");
            }
        } else {
            ArrayList<String> imagePaths = getIntent().getStringArrayListExtra("imagePaths");
            if (imagePaths != null) {
                for (String imagePath : imagePaths) {
                    if (!StringUtils.isEmpty(imagePath)) {
                        sourceImagePaths.add(imagePath);
                    }
                }
            }
            String singleImagePath = getIntent().getStringExtra("imagePath");
            // The single "imagePath" extra is a fallback, used only when the "imagePaths" list
            // gave no non-empty path.
            if (sourceImagePaths.isEmpty() && !StringUtils.isEmpty(singleImagePath)) {
                sourceImagePaths.add(singleImagePath);
            }
            if (!sourceImagePaths.isEmpty()) {
                Log.d("ImageRecognition", "selected image count=" + sourceImagePaths.size());
                leadName = "图片识别";
                showRecognitionModeDialog();
            }
        }
    }

    /**
     * withName comes from the mode dialog (second option). Both callbacks return early once the
     * activity is finishing or destroyed, so no dialog or loading view is touched after it is
     * gone.
     */
    private void paddleParseImages( boolean withName) {
        showLoading(getFastRecognitionLoadingText(1, sourceImagePaths.size()));
        new PaddleOcrImageProcessor().extractContactsFromImages(this, sourceImagePaths, withName, new PaddleOcrImageProcessor.BatchContactCallback() {
            @Override
            public void onProgress(int currentIndex, int totalCount) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                showLoading(getFastRecognitionLoadingText(currentIndex, totalCount));
            }

            @Override
            public void onContactsExtracted(List<Contact> contacts, String errorMsg) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                dismissLoading();
                // Any error text gives the same generic message, and returning before the clears
                // keeps the previously shown rows and the button as they were.
                if (!StringUtils.isEmpty(errorMsg)) {
                    showRecognitionError("图片识别失败，请重试或更换清晰图片。");
                    return;
                }

                list.clear();
                allList.clear();
                if (contacts != null && !contacts.isEmpty()) {
                    list.addAll(contacts);
                    allList.addAll(list);
                    // The adapter is not handed a new list here; it was built over list in
                    // initView, and selecting all makes every recognised row count toward the save
                    // button.
                    adapter.selectAll(true);
                } else {
                    // An empty result still clears both lists, so updateButton below shows zero
                    // and disables saving.
                    showRecognitionError("没有识别到号码，请重试或更换清晰图片。");
                }
                updateButton();
            }
        });
    }

    /**
     * Both outcomes reuse the txt path: rows go through showParsedContacts, and parser messages
     * appear in the help sheet.
     */
    private void parseExcel(Uri fileUri, String type) {
        ExcelParserTask.parserTask(this, fileUri, type, new ExcelParserTask.SyncCallback() {
            @Override
            public void onSuccess(List<ContactInfo> accountInfoList) {
                showParsedContacts(accountInfoList);
            }

            @Override
            public void onError(String msg) {
                showBottomSheet("温馨提示", msg);
            }
        });
    }

    private void parseTxt(Uri fileUri) {
        TxtParserTask.parserTask(this, fileUri, new TxtParserTask.SyncCallback() {

            @Override
            public void onSuccess(List<ContactInfo> accountInfoList) {
                showParsedContacts(accountInfoList);
            }

            @Override
            public void onError(String msg) {
                showBottomSheet("温馨提示", msg);
            }
        });
    }

    /**
     * Despite its name, returns only mobile-shaped numbers: 11 digits starting with 1 and then 3
     * to 9. "138 1234 5678" matches once whitespace is removed, but "+8613812345678" does not.
     */
    private List<Contact> removeFixPhone(List<Contact> list) {
        List<Contact> removePhone = new ArrayList<>();
        for (Contact contact : list) {
            String removeSpacesNewlines = contact.getPhone().replaceAll("\\s*", "");
            String pattern = "^(1[3-9]\\d{9})$";
            boolean isPhoneNumber = Pattern.matches(pattern, removeSpacesNewlines);
            if (isPhoneNumber) {
                removePhone.add(contact);
            }
        }
        return removePhone;
    }

    /**
     * The selection is read on the UI thread before the background job starts. The lead is
     * inserted first because each contact needs its generated id. Without this method's early
     * return, an empty list would still create a lead.
     */
    private void saveContacts(String leadName) {
        if (list.isEmpty()) return;
        List<Contact> selected = adapter.getSelectedItems();
        showLoading("正在导入");
        databaseHelper.execute(() -> {
            Lead lead = new Lead(leadName);
            long leadId = databaseHelper.getDatabase().leadDao().insert(lead);
            lead.setId(leadId);

            List<Contact> skipPhones = new ArrayList<>();
            for (Contact contact : selected) {
                contact.setLeadId(leadId);
                // Each lookup runs after the inserts made earlier in this loop, so a phone
                // repeated inside one selection can also be counted as a duplicate.
                if (duplicateRemoval) {
                    Contact exists = databaseHelper.getDatabase().contactDao().queryByPhone(contact.getPhone());
                    if (exists != null) {
                        // The stored record that matched is kept, not the selected contact, so the
                        // duplicate list shows what is already in the database.
                        skipPhones.add(exists);
                    } else {
                        databaseHelper.getDatabase().contactDao().insert(contact);
                    }
                } else {
                    databaseHelper.getDatabase().contactDao().insert(contact);
                }
            }

            // Example: 10 selected with 3 phones already stored gives 7. With duplicate removal
            // off, nothing is skipped and this equals the selection size.
            int successCount = selected.size() - skipPhones.size();
            if (successCount == 0) {
                // A lead with no new contacts is removed so that no empty lead stays behind.
                databaseHelper.getDatabase().leadDao().delete(lead);
            }
            runOnUiThread(() -> {
                dismissLoading();
                showCompleteDialog(skipPhones, successCount);
            });
        });
    }


    /**
     * Only the first phone number of each parsed entry is kept. Clearing first means a null or
     * empty result shows the empty view with saving disabled. The current radio choice is not
     * applied here; list holds every row until the group changes.
     */
    private void showParsedContacts(List<ContactInfo> accountInfoList) {
        list.clear();
        allList.clear();
        if (accountInfoList != null && accountInfoList.size() > 0) {
            for (int i = 0; i < accountInfoList.size(); i++) {
                ContactInfo accountInfo = accountInfoList.get(i);
                Contact contact = new Contact();
                contact.setPhone(accountInfo.getPhoneNumbers().get(0));
                contact.setName(accountInfo.getName());
                contact.setAddress(accountInfo.getAddress());
                contact.setCompany(accountInfo.getCompany());
                contact.setRemark(accountInfo.getRemarks());
                list.add(contact);
            }
            allList.addAll(list);
            adapter.selectAll(true);
        }
        updateButton();
    }

    private void showAddDialog() {
        View dialogView = LayoutInflater.from(ScreeningNumberActivity.this).inflate(R.layout.dialog_input, null);
        EditText etInput = dialogView.findViewById(R.id.et_input);
        if (!StringUtils.isEmpty(leadName)) {
            etInput.setText(leadName);
        }
        etInput.setHint("请输入线索名称");
        // The dialog text is trimmed when the positive button is pressed, and that value becomes
        // the new lead's name.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("线索名称").setView(dialogView)
                .setPositiveButton("开始导入", (dialog1, which) -> saveContacts(etInput.getText().toString().trim()))
                .setNegativeButton("取消", null).create();
        dialog.show();
        // AlertDialog creates its buttons during show(), so the button is fetched only after
        // showing. It starts enabled even when no default name was filled in.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(true);
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only later edits gate the button: clearing the text disables it.
                positiveButton.setEnabled(!StringUtils.isEmpty(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void showBottomSheet(String title, String message) {
        BottomSheetParseException modalBottomSheet = new BottomSheetParseException(title, message);
        modalBottomSheet.show(getSupportFragmentManager(), modalBottomSheet.getTag());
        // Index 0 shares a file, index 1 opens the tutorial page and index 2 opens the
        // customer-service page. Other values do nothing.
        modalBottomSheet.setBottomSheetListener(index -> {
            switch (index) {
                case 0 -> {
                    MyUtils.shareFile(this);
                }
                case 1 -> {
                    MyUtils.startWebActivity(this, "使用教程", "https://docs.vendor.example/tutorial");
                }
                case 2 -> {
                    MyUtils.startWebActivity(this, "联系客服", "https://www.vendor.example/app/service/service.html");
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so "完成" is the only way out, and it also finishes the
     * activity. The neutral button is added only when duplicates exist.
     */
    private void showCompleteDialog(List<Contact> listRepeat, int saveCount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("成功导入" + saveCount + "个");
        builder.setMessage("重复号码" + listRepeat.size() + "个");
        if (!listRepeat.isEmpty()) {
            builder.setNeutralButton("重复号码" + listRepeat.size() + "个", null);
        }
        builder.setNegativeButton("完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ScreeningNumberActivity.this.finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Setting a listener directly on the button replaces AlertDialog's default dismiss, so the
        // summary stays open behind the duplicate list.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> showCustomDialog(listRepeat));
    }

    /**
     * Lists the stored records that matched skipped phones. The window attributes are copied,
     * widened to match the parent and applied after show().
     */
    private void showCustomDialog(List<Contact> skipPhones) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_event);
        dialog.setCancelable(true);

        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        ContactAdapter contactAdapter = new ContactAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(this, R.drawable.divider_light);
        Objects.requireNonNull(divider);
        dividerItemDecoration.setDrawable(divider);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(contactAdapter);
        contactAdapter.setList(skipPhones);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        // 设置宽度为match_parent
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // 设置高度为wrap_content
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        dialog.findViewById(R.id.bt_close).setOnClickListener(v -> dialog.dismiss());

        dialog.show();

        dialog.getWindow().setAttributes(layoutParams);

    }

    /**
     * Retrying goes back to mode selection with the same images; cancel only closes this dialog
     * and keeps the activity.
     */
    private void showRecognitionError( String message) {
        new AlertDialog.Builder(this)
                .setTitle("识别提示")
                .setMessage(message)
                .setPositiveButton("重新选择模式", (dialog, which) -> showRecognitionModeDialog())
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Choice 0 extracts phones only and choice 1 extracts names as well. Both the cancel button
     * and a back-press cancel finish the activity, because there is nothing else to show. Outside
     * touches are ignored so a stray tap does not close the screen.
     */
    private void showRecognitionModeDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("请选择图片识别方式")
                .setItems(new String[]{"提取手机号", "提取姓名+手机号"}, (dialog1, which) -> {
                    paddleParseImages( which == 1);
                })
                .setNegativeButton("取消", (dialog1, which) -> finish())
                .setOnCancelListener(dialog1 -> finish())
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows the selection count on the button, e.g. "导入（3）", and disables saving when nothing is
     * selected.
     */
    private void updateButton() {
        int selectedItemCount = adapter.getSelectedItemCount();
        mb_save.setText("导入（" + selectedItemCount + "）");
        mb_save.setEnabled(selectedItemCount != 0);
    }

    /**
     * Runs before initData in onCreate, so the adapter and button exist before any parse callback
     * calls selectAll or updateButton.
     */
    @Override
    public void initView() {
        cb = findViewById(R.id.cb);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                duplicateRemoval = isChecked;
            }
        });
        rg = findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // list is rebuilt from allList: all rows, mobiles only or landlines only. An
                // unknown id leaves it empty.
                list.clear();
                int checkedRadioButtonId = group.getCheckedRadioButtonId();
                if (checkedRadioButtonId == R.id.rb_all) {
                    list.addAll(allList);
                } else if (checkedRadioButtonId == R.id.rb_phone) {
                    list.addAll(removeFixPhone(allList));
                } else if (checkedRadioButtonId == R.id.rb_tel) {
                    list.addAll(getFixedPhone(allList));
                }
                // Selections are dropped before the new rows are set so they do not carry over to
                // different rows, then every visible row is selected again.
                adapter.clearSelections();
                adapter.setList(list);
                adapter.selectAll(true);
                adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInLeft);
                updateButton();
            }
        });
        mb_save = findViewById(R.id.mb_save);
        mb_save.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        // Built over list, so later in-place changes to list are the rows this adapter works from.
        adapter = new ContactPickAdapter(R.layout.item_phone_list, list);
        adapter.setEmptyView(new CustomView(this, "空空如也"));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(this, R.drawable.divider_light);
        Objects.requireNonNull(divider);
        dividerItemDecoration.setDrawable(divider);
        recyclerView.setAdapter(adapter);
        // The lambda parameter hides the adapter field, so the field is named explicitly, and the
        // count is refreshed after each toggle.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            ScreeningNumberActivity.this.adapter.toggleSelection(position);
            updateButton();
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mb_save) {
            // Without a token the login screen opens and no name dialog is shown, so after logging
            // in the user has to tap save again.
            if (StringUtils.isEmpty(MyApplication.getInstance().getToken())) {
                startActivity(new Intent(this, LoginActivity.class));
                return;
            }
            showAddDialog();
        }
    }

    /**
     * The order matters: the database helper and views must exist before initData starts a parse
     * or opens the recognition dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screening_number);
        setTitle("解析结果", true);
        databaseHelper = DatabaseHelper.getInstance(this);
        initView();
        initData();
    }

}
