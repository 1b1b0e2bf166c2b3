/*
 * Shows a tappable list of frequently asked questions and lets the user save a bundled Excel
 * import template to a location they choose. onCreate calls initView to find the container, then
 * addAllFaqItems builds one row per FAQ_DATA entry through addFaqItem, and tapping a question
 * toggles its answer. The row whose entry carries the template action also gets a button. That
 * button opens the system create-document picker, onActivityResult receives the chosen Uri, and
 * saveTemplateTo copies the asset's bytes into it.
 */
package com.calnozo.call.zone.cursor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.calnozo.call.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import test.liruimin.utils.base.BaseActivity;

public class FAQActivity extends BaseActivity {

    /**
     * Action marker: a FAQ_DATA entry whose third element equals this value gets the save-template
     * button.
     */
    private static final String ACTION_DOWNLOAD_TEMPLATE = "download_template";
    /**
     * MIME type for .xlsx, passed to the picker as the type of the document to create.
     */
    private static final String EXCEL_MIME_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    private static final String TEMPLATE_ASSET_NAME = "拨号多多模板.xlsx";
    private static final String TEMPLATE_FILE_NAME = "拨号多多模板.xlsx";
    /**
     * Request code that ties the picker's result back to this screen; onActivityResult ignores any
     * other code.
     */
    private static final int REQUEST_CREATE_EXCEL_TEMPLATE = 1001;

    /**
     * Each entry is {question, answer} or {question, answer, action}; entries are shown in array
     * order, and a third element only matters when it equals ACTION_DOWNLOAD_TEMPLATE.
     */
    private static final String[][] FAQ_DATA = {
            {
                    "充值后会员没有到账",
                    "请先关闭软件，然后重新打开试试。如果仍未到账，请联系客服处理。"
            },
            {
                    "点击拨打按钮没有反应",
                    "请到手机「设置」→「应用管理」→ 找到本软件 →「权限管理」中，确保以下权限已开启：\n\n1. 拨打电话权限\n2. 读取通话记录权限\n3. 读取通话状态权限\n\n⚠ 重要提示：如果权限开关下方有「空白通行证」的开关，请务必将其关闭，否则系统会阻止App真正获取到必要的手机状态信息。"
            },
            {
                    "导入Excel文件后联系人数量为0",
                    "请检查以下几点：\n\n1. Excel文件的第一行应为表头（如：姓名、电话）\n2. 电话号码列不能为空\n3. 文件格式需为 .xls 或 .xlsx\n4. 如果是从WPS导出的文件，建议另存为标准Excel格式"
            },
            {
                    "获取Excel导入模板",
                    "点击下方按钮后，在系统文件管理器中选择保存位置。保存过程不需要授予存储权限。",
                    ACTION_DOWNLOAD_TEMPLATE
            },
            {
                    "如何备份数据以防丢失",
                    "前往「我的」→「数据管理」→「备份数据」，备份文件会保存到手机的 Downloads 文件夹中。\n\n您还可以点击「分享文件」将备份发送到微信或电脑，实现多处备份。\n\n建议每周备份一次，避免数据意外丢失。"
            },
            {
                    "如何将数据传输到新手机",
                    "确保两台手机连接同一WiFi，然后：\n\n旧手机：「我的」→「数据管理」→「发送到新手机」\n新手机：「我的」→「数据管理」→「从旧手机接收」\n\n在新手机上输入旧手机显示的地址即可开始传输。"
            },
            {
                    "导入表格支持哪些表头和信息",
                    "支持导入的字段如下：\n\n· 电话（必填，没有电话的行会被跳过）\n· 姓名（选填）\n· 公司（选填）\n· 地址（选填）\n· 备注（选填）\n\n表格第一行为表头，表头名称包含以上关键字即可识别，例如「联系电话」「姓名」「公司」「地址」「备注」等都可以。\n\n除电话外，其他列可有可无，系统会自动匹配识别。"
            },
            {
                    "电脑导入功能怎么使用",
                    "1. 手机和电脑需连接同一WiFi网络\n2. 在App中打开「电脑导入与拨号」\n3. 在电脑浏览器中输入手机上显示的地址\n4. 在网页上上传文件或使用电脑拨号功能"
            }
    };

    /**
     * Set by initView; addFaqItem appends rows to it, so initView must run before addAllFaqItems.
     */
    private LinearLayout llContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        setTitle("常见问题", true);
        initView();
        addAllFaqItems();
    }

    @Override
    public void initView() {
        llContainer = findViewById(R.id.ll_container);
    }

    @Override
    public void onClick(View v) {
    }

    private void addAllFaqItems() {
        for (int i = 0; i < FAQ_DATA.length; i++) {
            String[] item = FAQ_DATA[i];
            // Two-element entries get a null action, which addFaqItem's equals check treats as
            // having no button.
            String action = item.length > 2 ? item[2] : null;
            // Only the first row (i == 0) is flagged, giving it a 10dp top margin instead of the
            // 1dp gap between later rows.
            addFaqItem(item[0], item[1], action, i == 0);
        }
    }

    private void addFaqItem(String question, String answer, String action, boolean isFirst) {
        // Inflating with the parent but without attaching yields LinearLayout.LayoutParams, which
        // the margin cast relies on; the view is attached later by addView.
        View view = LayoutInflater.from(this).inflate(R.layout.item_faq, llContainer, false);
        ((LinearLayout.LayoutParams) view.getLayoutParams()).topMargin = dpToPx(isFirst ? 10 : 1);

        TextView tvQuestion = view.findViewById(R.id.tv_question);
        TextView tvAnswer = view.findViewById(R.id.tv_answer);
        MaterialButton mbAction = view.findViewById(R.id.mb_action);

        // equals is called on the constant, so a null action simply gives false.
        boolean hasAction = ACTION_DOWNLOAD_TEMPLATE.equals(action);
        tvQuestion.setText("Q: " + question);
        tvAnswer.setText(answer);

        // Rows without the action never get button text or a listener, and toggleAnswer never
        // changes their button's visibility.
        if (hasAction) {
            mbAction.setText("保存Excel模板");
            mbAction.setOnClickListener(this::onSaveTemplateClick);
        }

        // hasAction is captured so each tap shows or hides the button together with the answer.
        tvQuestion.setOnClickListener(v -> toggleAnswer(tvAnswer, hasAction, mbAction, v));
        llContainer.addView(view);
    }

    private void onSaveTemplateClick(View view) {
        openSaveDocumentPicker();
    }

    private static void toggleAnswer(TextView tvAnswer, boolean hasAction, MaterialButton mbAction, View view) {
        // Only VISIBLE counts as expanded and is hidden; GONE or INVISIBLE both become VISIBLE.
        boolean expanded = tvAnswer.getVisibility() == View.VISIBLE;
        tvAnswer.setVisibility(expanded ? View.GONE : View.VISIBLE);
        if (hasAction) {
            mbAction.setVisibility(expanded ? View.GONE : View.VISIBLE);
        }
    }

    private void openSaveDocumentPicker() {
        // The create-document picker returns a Uri the app can write to, which is why saving needs
        // no storage permission.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        // CATEGORY_OPENABLE limits the picker to documents that can be opened as streams, which
        // saveTemplateTo needs.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(EXCEL_MIME_TYPE);
        // Suggests the file name; the user can change it in the picker.
        intent.putExtra(Intent.EXTRA_TITLE, TEMPLATE_FILE_NAME);
        try {
            startActivityForResult(intent, REQUEST_CREATE_EXCEL_TEMPLATE);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles the intent; a toast is shown instead of the
            // exception propagating.
            toast("未找到可用于保存文件的应用");
        }
    }

    private void saveTemplateTo(Uri uri) {
        // try-with-resources closes both streams on success and on failure; "w" opens the
        // destination for writing.
        try (InputStream inputStream = getAssets().open(TEMPLATE_ASSET_NAME);
             OutputStream outputStream = getContentResolver().openOutputStream(uri, "w")) {
            // openOutputStream can return null, and turning that into an IOException sends it to
            // the same failure toast.
            if (outputStream == null) {
                throw new IOException("Unable to open destination");
            }

            // Copies in 8 KB chunks and writes only the bytes actually read; a 20000-byte asset
            // goes out as 8192, 8192 and 3616 bytes.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            // Reached only after the whole copy and the flush succeed; any IOException or
            // SecurityException shows the failure toast.
            toast("Excel模板保存成功");
        } catch (IOException | SecurityException e) {
            toast("Excel模板保存失败，请重新选择保存位置");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker gives a non-OK result or no data Uri, so nothing is written.
        if (requestCode == REQUEST_CREATE_EXCEL_TEMPLATE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            saveTemplateTo(data.getData());
        }
    }

    private int dpToPx(int dp) {
        // The cast truncates: at density 2.75, 10dp gives 27.5, stored as 27px, and 1dp gives 2px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
