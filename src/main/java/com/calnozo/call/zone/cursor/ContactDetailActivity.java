/*
 * Shows one stored contact, lets the user edit its fields, status and tag, and starts calls, texts
 * and other actions from it. The contact id arrives through the launching intent, and loadContact
 * fetches the contact and its lead through databaseHelper.execute, then binds the views back on
 * the UI thread. Each edit changes the shared contact field in memory, then saveContact writes the
 * whole row and rebinds every view. Clicks do nothing until the contact has loaded, and calls
 * first make sure the phone permissions are granted.
 */
package com.calnozo.call.zone.cursor;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.ToastUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.calnozo.call.R;
import com.calnozo.call.zone.room.DatabaseHelper;
import com.calnozo.call.zone.room.entity.CallTag;
import com.calnozo.call.zone.room.entity.Contact;
import com.calnozo.call.zone.room.entity.Lead;

import java.util.List;

import telephony.SimCardHelper;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.permission.PermissionInterceptor;
import test.liruimin.utils.utils.StringUtils;
import test.liruimin.utils.utils.TimeCountUtil;

public class ContactDetailActivity extends BaseActivity {

    /**
     * The stored status value is used directly as an index here, so 0, 1 and 2 map to these three
     * labels in order; the status dialog's choice index is saved back as the status, so reordering
     * this array changes what saved values mean.
     */
    private static final String[] STATUS_NAMES = new String[]{"未拨打", "未接通", "已接通"};

    private TextView tvName, tvPhone, tvLeadName, tvCompany, tvAddress, tvRemark, tvStatus, tvTag, tvCallTime, tvDuration;
    private LinearLayout llName, llCopy, llLead, llCompany, llAddress, llRemark, llStatus, llTag, llCallInfo;
    private View ivSms, ivAddressBook, ivWeChat;
    private TextView btnCall, btnCallSim1, btnCallSim2;

    private DatabaseHelper databaseHelper;
    private long contactId;
    /**
     * Null until the database read completes, and stays null if no row matches contactId; every
     * edit mutates this object before it is written back whole.
     */
    private Contact contact;
    /**
     * Looked up by the contact's lead id and may remain null, in which case the lead row shows a
     * fallback label and tapping it does nothing.
     */
    private Lead lead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        setTitle("联系人详情", true);

        // The id is read under "contactId" first, with "id" as a fallback key, and -1 means
        // neither was supplied. For example, an intent carrying only "id" = 42 gives contactId 42,
        // while one with no id closes the screen.
        contactId = getIntent().getLongExtra("contactId", -1);
        if (contactId == -1) {
            contactId = getIntent().getLongExtra("id", -1);
        }
        if (contactId == -1) {
            finish();
            return;
        }

        // The views must be found before loadContact runs, because the load ends by binding into
        // them.
        databaseHelper = DatabaseHelper.getInstance(this);
        initView();
        loadContact();
    }

    @Override
    public void initView() {
        tvName = findViewById(R.id.tv_name);
        tvPhone = findViewById(R.id.tv_phone);
        tvLeadName = findViewById(R.id.tv_lead_name);
        tvCompany = findViewById(R.id.tv_company);
        tvAddress = findViewById(R.id.tv_address);
        tvRemark = findViewById(R.id.tv_remark);
        tvStatus = findViewById(R.id.tv_status);
        tvTag = findViewById(R.id.tv_tag);
        tvCallTime = findViewById(R.id.tv_call_time);
        tvDuration = findViewById(R.id.tv_duration);

        llName = findViewById(R.id.ll_name);
        llCopy = findViewById(R.id.ll_copy);
        llLead = findViewById(R.id.ll_lead);
        llCompany = findViewById(R.id.ll_company);
        llAddress = findViewById(R.id.ll_address);
        llRemark = findViewById(R.id.ll_remark);
        llStatus = findViewById(R.id.ll_status);
        llTag = findViewById(R.id.ll_tag);
        llCallInfo = findViewById(R.id.ll_call_info);

        ivSms = findViewById(R.id.iv_sms);
        ivAddressBook = findViewById(R.id.iv_address_book);
        ivWeChat = findViewById(R.id.iv_we_chat);

        btnCall = findViewById(R.id.btn_call);
        btnCallSim1 = findViewById(R.id.btn_call_sim1);
        btnCallSim2 = findViewById(R.id.btn_call_sim2);

        llName.setOnClickListener(this);
        llCopy.setOnClickListener(this);
        llLead.setOnClickListener(this);
        llCompany.setOnClickListener(this);
        llAddress.setOnClickListener(this);
        llRemark.setOnClickListener(this);
        llStatus.setOnClickListener(this);
        llTag.setOnClickListener(this);
        ivSms.setOnClickListener(this);
        ivAddressBook.setOnClickListener(this);
        ivWeChat.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        btnCallSim1.setOnClickListener(this);
        btnCallSim2.setOnClickListener(this);

        // Decided once at view setup from the SIM slots present at that moment.
        updateCallButtons();
    }

    private void updateCallButtons() {
        boolean hasSim1 = SimCardHelper.isSimInserted(this, 0);
        boolean hasSim2 = SimCardHelper.isSimInserted(this, 1);
        // With both slots filled, the user picks a slot through two per-slot buttons; otherwise
        // one generic button calls with simIndex -1, which routes to the default call path.
        if (hasSim1 && hasSim2) {
            btnCall.setVisibility(View.GONE);
            btnCallSim1.setVisibility(View.VISIBLE);
            btnCallSim2.setVisibility(View.VISIBLE);
        } else {
            btnCall.setVisibility(View.VISIBLE);
            btnCallSim1.setVisibility(View.GONE);
            btnCallSim2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The contact loads asynchronously, so taps that land before it arrives, or after a failed
        // lookup, are ignored.
        if (contact == null) return;
        switch (v.getId()) {
            case R.id.ll_copy:
                copyPhone();
                ToastUtils.showLong("手机号码已复制");
                break;
            case R.id.ll_lead:
                if (lead != null) {
                    Intent leadIntent = new Intent(this, LeadDetailActivity.class);
                    leadIntent.putExtra("leadId", lead.getId());
                    startActivity(leadIntent);
                }
                break;
            case R.id.ll_name:
                // The numeric codes select the field: 0 remark, 1 company, 2 address, 3 name;
                // showEditDialog and saveEditedField must keep this same mapping.
                showEditDialog(3);
                break;
            case R.id.ll_company:
                showEditDialog(1);
                break;
            case R.id.ll_address:
                showEditDialog(2);
                break;
            case R.id.ll_remark:
                showEditDialog(0);
                break;
            case R.id.ll_status:
                showStatusDialog();
                break;
            case R.id.ll_tag:
                showTagDialog();
                break;
            case R.id.iv_sms:
                // A text is only opened for a non-empty number that PhoneNumberUtils accepts as a
                // global phone number; otherwise the tap is silently ignored.
                if (!StringUtils.isEmpty(contact.getPhone()) && PhoneNumberUtils.isGlobalPhoneNumber(contact.getPhone())) {
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contact.getPhone()));
                    startActivity(smsIntent);
                }
                break;
            case R.id.iv_address_book:
                // Opens the system contact editor prefilled with the name and phone, and the
                // remark is passed in the job title extra.
                Intent intent = new Intent(Intent.ACTION_INSERT,
                        Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
                intent.setType("vnd.android.cursor.dir/person");
                intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.getName());
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.getPhone());
                intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contact.getRemark());
                startActivity(intent);
                break;
            case R.id.iv_we_chat:
                copyPhone();
                ToastUtils.showLong("手机号码已复制，请粘贴后搜索");
                // The number is copied first so it can be pasted after the other app opens; if
                // that package is not installed, only the copy and message happen.
                Intent weChat = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                if (weChat != null) {
                    startActivity(weChat);
                }
                break;
            case R.id.btn_call:
                callPhone(-1);
                break;
            case R.id.btn_call_sim1:
                callPhone(0);
                break;
            case R.id.btn_call_sim2:
                callPhone(1);
                break;
        }
    }

    private void loadContact() {
        databaseHelper.execute(this::loadContactFromDb);
    }

    /**
     * Runs through databaseHelper.execute and posts view work back with runOnUiThread, because
     * views may only be touched on the UI thread. The lead query is skipped when no contact row
     * exists.
     */
    private void loadContactFromDb() {
        contact = databaseHelper.getDatabase().contactDao().getContactById(contactId);
        if (contact != null) {
            lead = databaseHelper.getDatabase().leadDao().getLeadById(contact.getLeadId());
        }
        runOnUiThread(() -> {
            if (contact != null) {
                bindContactInfo();
            }
        });
    }

    private void bindContactInfo() {
        // Empty values are shown as blank text; the phone is displayed through
        // StringUtils.getTelNumber, while copy and call use the raw stored number.
        tvName.setText(StringUtils.isEmpty(contact.getName()) ? "" : contact.getName());
        tvPhone.setText(StringUtils.isEmpty(contact.getPhone()) ? "" : StringUtils.getTelNumber(contact.getPhone()));
        tvLeadName.setText(lead != null && !StringUtils.isEmpty(lead.getName()) ? lead.getName() : "未知线索");
        tvCompany.setText(StringUtils.isEmpty(contact.getCompany()) ? "" : contact.getCompany());
        tvAddress.setText(StringUtils.isEmpty(contact.getAddress()) ? "" : contact.getAddress());
        tvRemark.setText(StringUtils.isEmpty(contact.getRemark()) ? "" : contact.getRemark());

        int status = contact.getStatus();
        // Out-of-range values fall back to an unknown label; for example status 2 shows the third
        // label, while 3 or -1 show the fallback.
        tvStatus.setText(status >= 0 && status < STATUS_NAMES.length ? STATUS_NAMES[status] : "未知");
        refreshTagName();

        // The call block is hidden only when there is no call time and no positive duration. For
        // example, callTime 0 with duration 30 stays visible, showing "-" for the time and 30
        // followed by the seconds suffix.
        if (contact.getCallTime() == 0 && contact.getDurationTime() <= 0) {
            llCallInfo.setVisibility(View.GONE);
        } else {
            llCallInfo.setVisibility(View.VISIBLE);
            tvCallTime.setText(contact.getCallTime() != 0 ? TimeCountUtil.getTimeShowString(contact.getCallTime()) : "-");
            tvDuration.setText(contact.getDurationTime() > 0 ? contact.getDurationTime() + "秒" : "-");
        }
    }

    private void refreshTagName() {
        if (contact == null) return;
        // A tag id of 0 means no tag, so the label is cleared without a database lookup.
        if (contact.getTagId() == 0) {
            tvTag.setText("");
        } else {
            databaseHelper.execute(this::loadTagById);
        }
    }

    private void loadTagById() {
        CallTag tag = databaseHelper.getDatabase().callTagDao().getTagById(contact.getTagId());
        runOnUiThread(() -> tvTag.setText(tag != null ? tag.getName() : ""));
    }

    /**
     * The builder's title and prefilled text come from the same type code that saveEditedField
     * later uses to pick which setter to call.
     */
    private void showEditDialog(int type) {
        if (contact == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_update_userinfo, null, false);
        builder.setView(view);

        String content = "";
        switch (type) {
            case 0:
                builder.setTitle("备注");
                content = contact.getRemark();
                break;
            case 1:
                builder.setTitle("公司");
                content = contact.getCompany();
                break;
            case 2:
                builder.setTitle("地址");
                content = contact.getAddress();
                break;
            case 3:
                builder.setTitle("姓名");
                content = contact.getName();
                break;
        }

        EditText et = view.findViewById(R.id.ed_remark);
        // A null or empty value leaves the field blank; otherwise the cursor is placed at the end
        // of the existing text.
        if (!StringUtils.isEmpty(content)) {
            et.setText(content);
            et.setSelection(content.length());
        }
        et.requestFocus();

        builder.setPositiveButton("确定", (dialog, which) -> saveEditedField(et, type, dialog, which));
        builder.setNegativeButton("取消", null);
        Dialog dialog = builder.create();
        dialog.show();
        // Stops a stray touch outside the dialog from discarding the typed text; only the two
        // buttons close it.
        dialog.setCanceledOnTouchOutside(false);
    }

    private void saveEditedField(EditText et, int type, DialogInterface dialog, int which) {
        // The text is saved exactly as typed, so clearing the field stores an empty string rather
        // than keeping the old value.
        String content = et.getText().toString();
        switch (type) {
            case 0:
                contact.setRemark(content);
                break;
            case 1:
                contact.setCompany(content);
                break;
            case 2:
                contact.setAddress(content);
                break;
            case 3:
                contact.setName(content);
                break;
        }
        saveContact();
    }

    private void showStatusDialog() {
        if (contact == null) return;
        int current = contact.getStatus();
        // The current status is preselected, and tapping any item saves it immediately without a
        // confirm button.
        new AlertDialog.Builder(this)
                .setTitle("选择状态")
                .setSingleChoiceItems(STATUS_NAMES, current, (dialog, which) -> setStatus(dialog, which))
                .show();
    }

    private void setStatus(DialogInterface dialog, int which) {
        contact.setStatus(which);
        // Tag choices are listed per status, so changing the status also drops the old tag,
        // setting it back to 0.
        contact.setTagId(0L);
        saveContact();
        dialog.dismiss();
    }

    private void showTagDialog() {
        if (contact == null) return;
        int status = contact.getStatus();
        // The status is captured before the background query, so the list matches the status held
        // when the dialog was requested.
        databaseHelper.execute(() -> loadTagsByStatus(status));
    }

    private void loadTagsByStatus(int status) {
        List<CallTag> tags = databaseHelper.getDatabase().callTagDao().getTagsByStatus(status);
        runOnUiThread(() -> showTagChoices(tags));
    }

    private void showTagChoices(List<CallTag> tags) {
        // Null or empty results show a message instead of an empty dialog.
        if (tags == null || tags.isEmpty()) {
            ToastUtils.showLong("当前状态下没有可选标签");
            return;
        }

        String[] tagNames = new String[tags.size()];
        // Stays -1, so no item is preselected, when the current tag id is not in this status's
        // list. For example, ids [4, 7, 9] with tag id 7 give index 1.
        int checkedIndex = -1;
        for (int i = 0; i < tags.size(); i++) {
            tagNames[i] = tags.get(i).getName();
            if (tags.get(i).getId() == contact.getTagId()) {
                checkedIndex = i;
            }
        }

        new AlertDialog.Builder(this)
                .setTitle("选择标签")
                .setSingleChoiceItems(tagNames, checkedIndex, (dialog, which) -> selectTag(tags, dialog, which))
                .setNeutralButton("清除标签", this::clearTag)
                .setNegativeButton("取消", null)
                .show();
    }

    private void selectTag(List<CallTag> tags, DialogInterface dialog, int which) {
        // The index maps straight back into tags because tagNames was built in the same order.
        contact.setTagId(tags.get(which).getId());
        saveContact();
        dialog.dismiss();
    }

    private void clearTag(DialogInterface dialog, int which) {
        // Tag id 0 is the no-tag value that refreshTagName shows as blank text.
        contact.setTagId(0L);
        saveContact();
    }

    /**
     * Every edit path ends here, writing the whole contact row and then rebinding all views, which
     * also reloads the tag name.
     */
    private void saveContact() {
        databaseHelper.execute(this::updateContactInDb);
    }

    private void updateContactInDb() {
        databaseHelper.getDatabase().contactDao().update(contact);
        runOnUiThread(() -> bindContactInfo());
    }

    private void callPhone(int simIndex) {
        if (contact == null || StringUtils.isEmpty(contact.getPhone())) {
            ToastUtils.showLong("电话号码为空");
            return;
        }

        // Both the call permission and the phone state permission are required before dialing,
        // including the default path without a slot.
        IPermission[] permissions = new IPermission[]{
                PermissionLists.getCallPhonePermission(),
                PermissionLists.getReadPhoneStatePermission()
        };
        // When permissions are missing, the method returns and retries itself with the same
        // simIndex only if the request reports no denied permission; a partial grant leaves the
        // call unplaced.
        if (!XXPermissions.isGrantedPermissions(this, permissions)) {
            XXPermissions.with(this)
                    .permissions(permissions)
                    .interceptor(new PermissionInterceptor())
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onResult(@NonNull List<IPermission> grantedList, @NonNull List<IPermission> deniedList) {
                            if (deniedList.isEmpty()) {
                                callPhone(simIndex);
                            }
                        }
                    });
            return;
        }

        // Surrounding whitespace is stripped only for dialing; the stored number is left
        // unchanged.
        String phone = contact.getPhone().trim();
        // simIndex 0 or 1 calls through that slot after a state check, and -1 uses the default
        // call. The message numbers slots from one, so index 0 is reported as SIM1.
        if (simIndex >= 0) {
            // 5 is the "ready" SIM state
            if (SimCardHelper.getSimState(simIndex, this) != 5) {
                ToastUtils.showLong("SIM卡" + (simIndex + 1) + "不可用");
                return;
            }
            SimCardHelper.callWithSim(this, simIndex, phone);
        } else {
            SimCardHelper.call(this, phone);
        }
    }

    private void copyPhone() {
        if (contact == null || StringUtils.isEmpty(contact.getPhone())) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the raw stored number, not the formatted text shown in tvPhone, and does nothing
        // when the number is empty.
        ClipData clip = ClipData.newPlainText(null, contact.getPhone());
        clipboard.setPrimaryClip(clip);
    }
}
